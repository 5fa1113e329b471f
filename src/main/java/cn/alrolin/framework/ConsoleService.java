package cn.alrolin.framework;

import androidx.annotation.Nullable;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

// Console server: accepts one client and sends it the script log as JSON messages
public final class ConsoleService extends WebSocketServer implements ScriptEnvironment.TaskListener {
    /**
     * The only socket that receives log messages; null until a client registers and again after it
     * closes.
     */
    public WebSocket connection;
    /**
     * Client type declared by the registered socket; 0 means none.
     */
    public int client = 0;
    public final ConsoleOwner owner;

    public interface ConsoleOwner {
    }

    /**
     * Two entries are equal when level, message and tag all match, with null matching only null.
     */
    public static final class LogEntry {
        public String level;
        public String message;
        public String tag;

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (obj == null || !(obj instanceof LogEntry)) {
                return false;
            }
            LogEntry entry = (LogEntry) obj;
            return Objects.equals(entry.level, this.level) && Objects.equals(entry.message, this.message) && Objects.equals(entry.tag, this.tag);
        }
    }

    public ConsoleService(ConsoleChannel consoleChannel) {
        super(new InetSocketAddress("127.0.0.1", 11245));
        this.owner = consoleChannel;
    }

    /**
     * Opening a socket registers nothing; the socket must first send the 513 message.
     */
    @Override
    public final void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public final void onClose(WebSocket socket, int code, String reason, boolean remote) {
        // Closes of sockets that never registered, or were replaced, are ignored.
        if (this.connection == socket) {
            this.connection = null;
            this.client = 0;
            // Stopping the server blocks and can be interrupted, so it runs on its own thread
            // instead of inside this callback.
            new Thread(new ConsoleStopRunnable(this)).start();
        }
    }

    @Override
    public final void onError(WebSocket socket, Exception exc) {
        exc.printStackTrace();
    }

    @Override
    public final void onMessage(WebSocket socket, String message) {
        try {
            JSONObject json = new JSONObject(message);
            int type = json.optInt("type");
            // Type 256 is accepted and ignored; any type other than 256 or 513 also has no effect.
            if (type == 256) {
                return;
            }
            if (type == 513) {
                // Set before the client check, so it happens even when the new client is turned
                // away.
                ScriptEnvironment.listener = this;
                int clientType = json.optInt("client");
                // A type 2 client is turned away only while a type 1 client holds the slot; any
                // other arrival replaces the current client. Example: type 1 registers, then a
                // type 2 is ignored, then another type 1 takes over the slot.
                if (clientType != 2 || this.client != 1) {
                    this.client = clientType;
                    this.connection = socket;
                    AppLogger.log("onStartConsole.....");
                    return;
                }
                AppLogger.log("ignore monitor client");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMessage(WebSocket socket, ByteBuffer byteBuffer) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onEvent(int code, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 769);
            json.put("timestamp", System.currentTimeMillis());
            json.put("log", text);
            json.put("level", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read once, so the null check and the send see the same reference even if onClose clears
        // the field meanwhile.
        WebSocket socket = this.connection;
        if (socket != null) {
            socket.send(json.toString());
        }
    }

    @Override
    public final void onNumber(String key, double value, String text) {
    }
}

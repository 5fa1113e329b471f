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
    public WebSocket connection;
    public int client = 0;
    public final ConsoleOwner owner;

    public interface ConsoleOwner {
    }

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

    @Override
    public final void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public final void onClose(WebSocket socket, int code, String str, boolean remote) {
        if (this.connection == socket) {
            this.connection = null;
            this.client = 0;
            new Thread(new ConsoleStopRunnable(this)).start();
        }
    }

    @Override
    public final void onError(WebSocket socket, Exception exc) {
        exc.printStackTrace();
    }

    @Override
    public final void onMessage(WebSocket socket, String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            int optInt = jSONObject.optInt("type");
            if (optInt == 256) {
                return;
            }
            if (optInt == 513) {
                ScriptEnvironment.listener = this;
                int optInt2 = jSONObject.optInt("client");
                if (optInt2 != 2 || this.client != 1) {
                    this.client = optInt2;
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
    public final void onEvent(int i, String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", 769);
            jSONObject.put("timestamp", System.currentTimeMillis());
            jSONObject.put("log", str);
            jSONObject.put("level", i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebSocket socket = this.connection;
        if (socket != null) {
            socket.send(jSONObject.toString());
        }
    }

    @Override
    public final void onNumber(String str, double d, String str2) {
    }
}

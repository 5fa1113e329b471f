package rpc;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The runner's end of the RPC link: connects to the app's RpcServer on the loopback address. The
 * runner calls the app with call(...) (AutoView windows, runScript, task results); the app's calls
 * and events (requestKey, start, pause, resume, stop, onClick) are served from handlers/methods.
 */
public final class RpcClient extends EventChannel {
    public final WebSocketClient connection;

    public RpcClient(int port) {
        super(new ConcurrentHashMap<String, Object>(), new ConcurrentHashMap<String, Method>());
        connection = new WebSocketClient(URI.create("ws://127.0.0.1:" + port)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                closed = false;
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer message) {
                invoker.post(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                onClosed();
            }

            @Override
            public void onError(Exception ex) {
                // A connect that fails is reported by connect() returning false.
                if (isOpen()) ex.printStackTrace();
            }
        };
        socket = connection;
    }

    /**
     * Connects and waits for the handshake; false if the app's server could not be reached, in
     * which case a later connect() tries again.
     */
    public boolean connect() throws InterruptedException {
        if (connection.getReadyState() == ReadyState.NOT_YET_CONNECTED) return connection.connectBlocking();
        return connection.reconnectBlocking();
    }

    public void close() {
        connection.close();
    }
}

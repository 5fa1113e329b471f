package rpc;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's end of the RPC link: a WebSocket server on the loopback address that the shell runner
 * connects to. invoke(...) calls the runner; the runner's calls are served from handlers/methods,
 * which start() fills with the Listener's methods (runScript, onAutoStart, showHint).
 */
public final class RpcServer extends WebSocketServer {
    /** Port of the app's RPC server on 127.0.0.1; the runner connects to it. */
    public static final int PORT = 11246;

    public Listener listener;
    /** One channel per connected runner. */
    public final List<EventChannel> clients = new CopyOnWriteArrayList<>();
    public final Map<String, Object> handlers = new ConcurrentHashMap<>();
    public final Map<String, Method> methods = new ConcurrentHashMap<>();

    public interface Listener {
        /** The runner asks for the script, handing the key to encrypt it with. */
        void runScript(String scriptKey);

        /** A runner has connected, so a queued auto start may go ahead. */
        void onAutoStart();

        /** The runner has a message for the user. */
        void showHint(String msg);
    }

    public RpcServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    @Override
    public void start() {
        Listener l = listener;
        if (l != null) {
            for (Method method : Listener.class.getMethods()) {
                handlers.put(method.getName(), l);
                methods.put(method.getName(), method);
            }
        }
        super.start();
    }

    /**
     * Calls method on the runner that connected last and returns its answer.
     */
    public Object invoke(String method, Object[] args) throws RpcException {
        int size = clients.size();
        if (size == 0) throw new RpcException("no runner connected");
        return clients.get(size - 1).call(method, args);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        EventChannel channel = new EventChannel(handlers, methods);
        channel.socket = conn;
        conn.setAttachment(channel);
        clients.add(channel);
        Listener l = listener;
        if (l != null) l.onAutoStart();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        EventChannel channel = conn.getAttachment();
        if (channel == null) return;
        clients.remove(channel);
        channel.onClosed();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        EventChannel channel = conn.getAttachment();
        channel.invoker.post(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}

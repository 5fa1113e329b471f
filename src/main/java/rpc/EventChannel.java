package rpc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One end of an RPC connection between the app and the shell runner, over a loopback WebSocket.
 * Each message is one binary frame holding UTF-8 JSON:
 * <pre>
 *   call   {"id":7,"method":"start","args":[...]}   answered by
 *          {"id":7,"result":...}  or  {"id":7,"error":"text"}
 *   event  {"method":"onClick","args":["12"]}        (no id, never answered)
 * </pre>
 * Arguments and results are written with Gson and read back as the types of the handler method's
 * parameters; a result comes back to the caller as String, Double, Boolean, Map, List or null.
 * Incoming calls are served by handlers (method name -> target object) and methods (method name ->
 * the java.lang.reflect.Method to invoke on it).
 */
public class EventChannel {
    static final Gson GSON = new Gson();

    public final Map<String, Object> handlers;
    public final Map<String, Method> methods;
    public final RpcInvoker invoker = new RpcInvoker(this);
    public WebSocket socket;
    final AtomicInteger nextId = new AtomicInteger();
    final Map<Integer, BlockingQueue<JsonObject>> pending = new ConcurrentHashMap<>();
    volatile boolean closed;
    /** The channel whose call the current thread serves (see caller()). */
    static final ThreadLocal<EventChannel> SERVING = new ThreadLocal<>();

    public EventChannel(Map<String, Object> handlers, Map<String, Method> methods) {
        this.handlers = handlers;
        this.methods = methods;
    }

    /**
     * Calls method on the peer and waits for its answer.
     */
    public Object call(String method, Object... args) throws RpcException {
        int id = nextId.incrementAndGet();
        BlockingQueue<JsonObject> answer = new ArrayBlockingQueue<>(1);
        pending.put(id, answer);
        try {
            // A close that happened before the entry was added would never fail it.
            if (closed) throw new RpcException("connection closed");
            send(request(id, method, args));
            JsonObject reply = answer.take();
            if (reply.has("error")) throw new RpcException(reply.get("error").getAsString());
            JsonElement result = reply.get("result");
            return result == null ? null : GSON.fromJson(result, Object.class);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RpcException("interrupted while waiting for " + method, e);
        } finally {
            pending.remove(id);
        }
    }

    /**
     * Sends an event to the peer without waiting: the peer runs its handler and answers nothing.
     */
    public void emit(String event, Object arg) throws RpcException {
        send(request(0, event, new Object[]{arg}));
    }

    /**
     * Handles one frame from the peer: an answer wakes its waiting call, a call or event runs its
     * handler (calls are answered).
     */
    public void onMessage(ByteBuffer message) {
        JsonObject json = JsonParser.parseString(StandardCharsets.UTF_8.decode(message).toString()).getAsJsonObject();
        int id = json.has("id") ? json.get("id").getAsInt() : 0;
        if (!json.has("method")) {
            BlockingQueue<JsonObject> answer = pending.get(id);
            if (answer != null) answer.offer(json);
            return;
        }
        String name = json.get("method").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        SERVING.set(this);
        try {
            reply.add("result", GSON.toJsonTree(serve(name, json.getAsJsonArray("args"))));
        } catch (InvocationTargetException e) {
            reply.addProperty("error", describe(e.getCause()));
        } catch (Exception e) {
            reply.addProperty("error", describe(e));
        } finally {
            SERVING.remove();
        }
        if (id == 0) return;
        try {
            send(reply);
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a handler runs: the channel of the peer that called it, to send it events later; else null.
     */
    public static EventChannel caller() {
        return SERVING.get();
    }

    /**
     * Fails every waiting call once the connection is gone.
     */
    public void onClosed() {
        closed = true;
        JsonObject error = new JsonObject();
        error.addProperty("error", "connection closed");
        for (BlockingQueue<JsonObject> answer : pending.values()) answer.offer(error);
    }

    final Object serve(String name, JsonArray args) throws Exception {
        Method method = methods.get(name);
        Object target = handlers.get(name);
        if (method == null || target == null) throw new RpcException("no such method: " + name);
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = args != null && i < args.size() ? GSON.fromJson(args.get(i), types[i]) : null;
        }
        return method.invoke(target, values);
    }

    final void send(JsonObject message) throws RpcException {
        WebSocket ws = socket;
        if (ws == null || !ws.isOpen()) throw new RpcException("connection closed");
        try {
            ws.send(GSON.toJson(message).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new RpcException("connection closed", e);
        }
    }

    static JsonObject request(int id, String method, Object[] args) {
        JsonObject json = new JsonObject();
        if (id != 0) json.addProperty("id", id);
        json.addProperty("method", method);
        JsonArray array = new JsonArray();
        if (args != null) {
            for (Object arg : args) array.add(GSON.toJsonTree(arg));
        }
        json.add("args", array);
        return json;
    }

    static String describe(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }
}

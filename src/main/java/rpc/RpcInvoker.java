package rpc;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands every frame that arrives on one connection to its channel on a worker thread. The socket's
 * read thread never runs a handler, so a handler may itself call the peer over the same
 * connection (runScript on the app side calls "start" on the runner while the runner waits in
 * requestKey) and still get the answer.
 */
public final class RpcInvoker {
    public final EventChannel receiver;
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "rpc-invoker");
        thread.setDaemon(true);
        return thread;
    });

    public RpcInvoker(EventChannel receiver) {
        this.receiver = receiver;
    }

    public final void post(ByteBuffer message) {
        executor.execute(() -> receiver.onMessage(message));
    }
}

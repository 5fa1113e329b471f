package cn.alrolin.framework;

import android.content.Context;

import cn.alrolin.ltlibrary.AppUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import rpc.RpcServer;

/**
 * The app's side of the shell runner: the RPC server on 127.0.0.1 that the runner connects to,
 * and the calls the runner makes on the app besides those of RpcServer.Listener.
 */
public final class ShellRunnerRpcService {
    public final RpcServer rpcState;
    public Context taskService;
    public Callback callback;
    /** The key the runner gave for this run; the script sent with "start" is XORed with it. */
    public byte[] cryptKey;

    public interface Callback {
        /** The runner's task has ended: -1 time used up, 0 finished, 1 stopped. */
        void onFinished(int code);
    }

    public ShellRunnerRpcService() throws UnknownHostException {
        rpcState = new RpcServer(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), RpcServer.PORT));
        serve("onTaskFinished");
    }

    /**
     * Called by the runner when its task ends; the callback runs on the main thread.
     */
    public void onTaskFinished(int code) {
        Callback c = callback;
        if (c != null) AppUtils.runOnMain(() -> c.onFinished(code), false);
    }

    final void serve(String name) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) {
                rpcState.handlers.put(name, this);
                rpcState.methods.put(name, method);
                return;
            }
        }
    }
}

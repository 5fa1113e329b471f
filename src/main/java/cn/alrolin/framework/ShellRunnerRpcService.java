package cn.alrolin.framework;

import android.content.Context;

import cn.alrolin.ltlibrary.AppUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import rpc.RpcClient;
import rpc.RpcException;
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

    /**
     * The runner's hold on one run it was given: its link to the app, through which it reports the
     * run's end (SizeUpdateTask kind 0, from the task's callback) and its messages for the user
     * (ViewUpdateRunnable kind 0), as the app serves them (onTaskFinished, RpcServer.Listener.showHint).
     */
    public static final class InvokeDispose {
        public final RpcClient client;

        public InvokeDispose(RpcClient client) {
            this.client = client;
        }

        /** The run taskId ended with code (-1 time used up, 0 finished, 1 stopped). */
        public static void invokeOnStop(InvokeDispose run, int taskId, int code) {
            try {
                run.client.call("onTaskFinished", code);
            } catch (RpcException e) {
                e.printStackTrace();
            }
        }

        public static void deliver(InvokeDispose run, String message) {
            try {
                run.client.call("showHint", message);
            } catch (RpcException e) {
                e.printStackTrace();
            }
        }
    }
}

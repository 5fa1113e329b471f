/*
 * Sends a no-argument pause request through TaskService's RPC server and returns the reply cast to
 * String, so a non-String reply throws ClassCastException; RpcException reaches the caller.
 */
package cn.alrolin.automationlib;

import cn.alrolin.framework.ShellRunnerRpcService;

import java.util.concurrent.Callable;

import rpc.RpcException;

public final class PauseTaskCall implements Callable {
    public final TaskService taskService;

    public PauseTaskCall(TaskService taskService) {
        this.taskService = taskService;
    }

    @Override
    public final Object call() throws RpcException {
        ShellRunnerRpcService rpcServer = taskService.rpcServer;
        Object[] args = new Object[0];
        return (String) rpcServer.server.invoke("pause", args);
    }
}

package shellhost;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.alrolin.framework.ShellRunnerRpcService;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rikka.shizuku.ShizukuApiConstants;
import rpc.RpcClient;
import rpc.RpcServer;

/**
 * The shell host: the user service that Shizuku runs with shell rights for the app, bound through
 * ShellServer. It runs the task runner, which stays connected to the app's RPC server (connecting
 * again whenever the link is down), and its binder runs shell commands for the app (wm size /
 * wm density for ChangePixelActivity). Shizuku's destroy transaction ends both.
 */
public final class ShellService extends Binder {
    public static final int TRANSACTION_EXEC = FIRST_CALL_TRANSACTION;

    public final ShellRunnerRpcService runner;
    public final Thread link;
    public volatile boolean destroyed;

    public ShellService(Context context) {
        runner = new ShellRunnerRpcService(context, new RpcClient(RpcServer.PORT));
        link = new Thread(this::keepConnected, "shell-runner");
        link.setDaemon(true);
        link.start();
    }

    final void keepConnected() {
        RpcClient client = runner.client;
        while (!destroyed) {
            try {
                if (!client.connection.isOpen()) client.connect();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_EXEC:
                reply.writeString(exec(data.readString()));
                return true;
            case ShizukuApiConstants.USER_SERVICE_TRANSACTION_destroy:
                destroyed = true;
                link.interrupt();
                runner.release();
                runner.client.close();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Runs the command with sh and answers {"code": exit status, "data": what it wrote to stderr}.
     */
    static String exec(String command) {
        JSONObject result = new JSONObject();
        try {
            try {
                Process process = new ProcessBuilder("sh", "-c", command).start();
                process.getOutputStream().close();
                IoUtils.readStream(process.getInputStream(), line -> { });
                String error = IoUtils.readString(process.getErrorStream()).trim();
                result.put("code", process.waitFor());
                result.put("data", error);
            } catch (IOException | InterruptedException e) {
                result.put("code", -1);
                result.put("data", IoUtils.errorMessage(command, e));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}

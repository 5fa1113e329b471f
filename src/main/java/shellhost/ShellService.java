package shellhost;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.alrolin.ltlibrary.IoUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shell host: the user service that Shizuku runs with shell rights for the app, bound through
 * ShellServer. Its binder runs shell commands for the app (wm size / wm density for
 * ChangePixelActivity).
 */
public final class ShellService extends Binder {
    public static final int TRANSACTION_EXEC = FIRST_CALL_TRANSACTION;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_EXEC) return super.onTransact(code, data, reply, flags);
        reply.writeString(exec(data.readString()));
        return true;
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

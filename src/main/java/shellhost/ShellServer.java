package shellhost;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's handle on the shell host (ShellService, the user service Shizuku runs with shell
 * rights). It is the ServiceConnection the service is bound with: instance exists once a bind was
 * asked for, and isRunning() once the service is connected and alive.
 */
public final class ShellServer implements ServiceConnection {
    public static ShellServer instance;
    public Callback callback;
    public IBinder service;

    public interface Callback {
        /** 1 once the shell service is connected, 0 once it is gone. */
        void onStateChanged(int state);

        void onServiceReady();
    }

    public ShellServer() {
        instance = this;
    }

    public boolean isRunning() {
        IBinder binder = service;
        return binder != null && binder.pingBinder();
    }

    /**
     * Runs command in the shell host; answers {"code": exit status, "data": its error output}.
     */
    public String exec(String command) throws RemoteException {
        IBinder binder = service;
        if (binder == null) throw new RemoteException("shell service not connected");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(command);
            binder.transact(ShellService.TRANSACTION_EXEC, data, reply, 0);
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        Callback c = callback;
        if (c != null) {
            c.onStateChanged(1);
            c.onServiceReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        Callback c = callback;
        if (c != null) c.onStateChanged(0);
    }
}

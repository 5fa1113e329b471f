package shizukuhost;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;
import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuApiConstants;

/**
 * Stand-in for the Shizuku server: the service that the Shizuku manager app starts with adb or
 * root and whose binder it hands to the app. That cannot run here, so this one runs in the app's
 * own JVM. It answers the real Shizuku API (rikka.shizuku.Shizuku) as a version-13 server running
 * as the shell user, grants the permission when asked, and runs a bound user service (the app's
 * shell host) in-process, so the whole shell path stays inside this process. Only the calls the
 * Shizuku API makes for the app are served.
 */
public final class ShizukuHost extends IShizukuService.Stub {
    static final int SHELL_UID = 2000;
    static final String SHELL_CONTEXT = "u:r:shell:s0";

    final Context context;
    final Map<String, IBinder> services = new HashMap<>();
    IShizukuApplication application;
    boolean granted;

    ShizukuHost(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Hands this server's binder to the app, as the Shizuku manager app does through its provider. */
    public static ShizukuHost start(Context context) {
        ShizukuHost host = new ShizukuHost(context);
        Shizuku.onBinderReceived(host, context.getPackageName());
        return host;
    }

    @Override
    public void attachApplication(IShizukuApplication app, Bundle args) throws RemoteException {
        application = app;
        Bundle reply = new Bundle();
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION, ShizukuApiConstants.SERVER_VERSION);
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_PATCH_VERSION, ShizukuApiConstants.SERVER_PATCH_VERSION);
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_UID, SHELL_UID);
        reply.putString(ShizukuApiConstants.BIND_APPLICATION_SERVER_SECONTEXT, SHELL_CONTEXT);
        reply.putBoolean(ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED, granted);
        reply.putBoolean(ShizukuApiConstants.BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE, false);
        app.bindApplication(reply);
    }

    @Override
    public int getVersion() {
        return ShizukuApiConstants.SERVER_VERSION;
    }

    @Override
    public int getUid() {
        return SHELL_UID;
    }

    @Override
    public String getSELinuxContext() {
        return SHELL_CONTEXT;
    }

    @Override
    public int checkPermission(String permission) {
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean checkSelfPermission() {
        return granted;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    /** The user allows the app at once. */
    @Override
    public void requestPermission(int requestCode) throws RemoteException {
        granted = true;
        Bundle result = new Bundle();
        result.putBoolean(ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED, true);
        result.putBoolean(ShizukuApiConstants.REQUEST_PERMISSION_REPLY_IS_ONETIME, false);
        if (application != null) application.dispatchRequestPermissionResult(requestCode, result);
    }

    /**
     * Starts the user service named in options (once per class and tag) in this process, built with
     * the app's Context if it has such a constructor, and hands its binder to the connection.
     */
    @Override
    public int addUserService(IShizukuServiceConnection conn, Bundle options) throws RemoteException {
        ComponentName component = options.getParcelable(ShizukuApiConstants.USER_SERVICE_ARG_COMPONENT);
        String key = component.getClassName() + ":" + options.getString(ShizukuApiConstants.USER_SERVICE_ARG_TAG);
        IBinder service = services.get(key);
        if (service == null) {
            service = create(component.getClassName());
            services.put(key, service);
        }
        conn.connected(service);
        return 0;
    }

    /** Ends the user service with Shizuku's destroy transaction. */
    @Override
    public int removeUserService(IShizukuServiceConnection conn, Bundle options) throws RemoteException {
        ComponentName component = options.getParcelable(ShizukuApiConstants.USER_SERVICE_ARG_COMPONENT);
        IBinder service = services.remove(component.getClassName() + ":" + options.getString(ShizukuApiConstants.USER_SERVICE_ARG_TAG));
        if (service != null) {
            Parcel data = Parcel.obtain();
            try {
                service.transact(ShizukuApiConstants.USER_SERVICE_TRANSACTION_destroy, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
        return 0;
    }

    IBinder create(String className) throws RemoteException {
        try {
            Class<?> type = Class.forName(className);
            try {
                return (IBinder) type.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                return (IBinder) type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new RemoteException("cannot start " + className + ": " + e);
        }
    }

    // The rest of the server interface is not called for this app.

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        throw new UnsupportedOperationException("newProcess");
    }

    @Override
    public String getSystemProperty(String name, String defaultValue) {
        throw new UnsupportedOperationException("getSystemProperty");
    }

    @Override
    public void setSystemProperty(String name, String value) {
        throw new UnsupportedOperationException("setSystemProperty");
    }

    @Override
    public void exit() {
        throw new UnsupportedOperationException("exit");
    }

    @Override
    public void attachUserService(IBinder binder, Bundle options) {
        throw new UnsupportedOperationException("attachUserService");
    }

    @Override
    public void dispatchPackageChanged(Intent intent) {
        throw new UnsupportedOperationException("dispatchPackageChanged");
    }

    @Override
    public boolean isHidden(int uid) {
        throw new UnsupportedOperationException("isHidden");
    }

    @Override
    public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {
        throw new UnsupportedOperationException("dispatchPermissionConfirmationResult");
    }

    @Override
    public int getFlagsForUid(int uid, int mask) {
        throw new UnsupportedOperationException("getFlagsForUid");
    }

    @Override
    public void updateFlagsForUid(int uid, int mask, int value) {
        throw new UnsupportedOperationException("updateFlagsForUid");
    }
}

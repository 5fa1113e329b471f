package cn.alrolin.framework;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;

import java.util.ArrayList;
import java.util.Set;

/**
 * Script-facing "notification" object. Every lookup returns null, or does nothing, while the
 * listener service has no live instance, so scripts must expect null results.
 */
public final class NotificationJsBridge extends JSObject {
    public NotificationJsBridge(AETask task, JSContext context) {
        super(context);
        // Each callback is wrapped once here and then exposed under the name scripts call, such as
        // notification.getNewest().
        JSFunction newestFunction = new JSFunction(context, new NewestCallback());
        JSFunction lastFunction = new JSFunction(context, new LastCallback());
        JSFunction extraFunction = new JSFunction(context, new ExtraCallback());
        JSFunction packageNameFunction = new JSFunction(context, new PackageNameCallback());
        JSFunction postTimeFunction = new JSFunction(context, new PostTimeCallback());
        JSFunction startIntentFunction = new JSFunction(context, new StartIntentCallback());
        JSFunction checkPermissionFunction = new JSFunction(context, new CheckPermissionCallback(task));
        JSFunction requestPermissionFunction = new JSFunction(context, new RequestPermissionCallback(task));
        set("getNewest", newestFunction);
        set("getLast", lastFunction);
        set("getExtra", extraFunction);
        set("startIntent", startIntentFunction);
        set("packageName", packageNameFunction);
        set("postTime", postTimeFunction);
        set("checkPermission", checkPermissionFunction);
        set("requestPermission", requestPermissionFunction);
    }

    /**
     * Returns the serial id of the entry at the end of the service's list. It returns null when
     * there is no service, the list is null or no entry comes back.
     */
    public static final class NewestCallback implements com.quickjs.JavaCallback {
        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null) {
                return null;
            }
            ArrayList notifications = autoNotificationListenerService.notifications;
            AutoNotificationListenerService.NotificationEntry notificationEntry;
            if (notifications == null) {
                notificationEntry = null;
            } else {
                notificationEntry = autoNotificationListenerService.takeNotification(notifications.size() - 1);
            }
            if (notificationEntry != null) {
                return notificationEntry.serialId;
            }
            return null;
        }
    }

    /**
     * Same lookup as getNewest, but at index 0 of the list.
     */
    public static final class LastCallback implements com.quickjs.JavaCallback {
        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null) {
                return null;
            }
            AutoNotificationListenerService.NotificationEntry notificationEntry;
            if (autoNotificationListenerService.notifications == null) {
                notificationEntry = null;
            } else {
                notificationEntry = autoNotificationListenerService.takeNotification(0);
            }
            if (notificationEntry != null) {
                return notificationEntry.serialId;
            }
            return null;
        }
    }

    /**
     * Takes a notification id and an extra key, and returns null with fewer than two arguments.
     * Only string extras come back: Bundle.getString gives null for a missing key or a value of
     * another type.
     */
    public static final class ExtraCallback implements com.quickjs.JavaCallback {
        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null || args.length() <= 1) {
                return null;
            }
            int id = args.getInteger(0);
            String key = args.getString(1);
            AutoNotificationListenerService.NotificationEntry entry = autoNotificationListenerService.findNotification(id);
            if (entry == null) {
                return null;
            }
            Notification notification = entry.notification;
            if (notification.extras == null) {
                return null;
            }
            // Extra keys may be given without their "android." prefix
            if (!key.startsWith("android")) {
                // For example, "title" is looked up as "android.title". Keys that already start
                // with "android" are used unchanged.
                key = "android.".concat(key);
            }
            return notification.extras.getString(key);
        }
    }

    /**
     * Returns the package name of the notification with the given id. It returns null when no id
     * is passed or no entry matches.
     */
    public static final class PackageNameCallback implements com.quickjs.JavaCallback {
        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null || args.length() == 0) {
                return null;
            }
            AutoNotificationListenerService.NotificationEntry entry = autoNotificationListenerService.findNotification(args.getInteger(0));
            if (entry != null) {
                return entry.packageName;
            }
            return null;
        }
    }

    /**
     * Returns the post time of the notification with the given id, under the same null rules as
     * packageName.
     */
    public static final class PostTimeCallback implements com.quickjs.JavaCallback {
        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null || args.length() == 0) {
                return null;
            }
            AutoNotificationListenerService.NotificationEntry entry = autoNotificationListenerService.findNotification(args.getInteger(0));
            if (entry != null) {
                return entry.postTime;
            }
            return null;
        }
    }

    /**
     * Sends the notification's content intent, as a tap on it would. Nothing happens when the
     * service, the id, the entry or the content intent is missing.
     */
    public static final class StartIntentCallback implements com.quickjs.JavaVoidCallback {
        @Override
        public void invokeVoid(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            if (autoNotificationListenerService == null || args.length() == 0) {
                return;
            }
            AutoNotificationListenerService.NotificationEntry entry = autoNotificationListenerService.findNotification(args.getInteger(0));
            if (entry == null) {
                return;
            }
            PendingIntent pendingIntent = entry.notification.contentIntent;
            if (pendingIntent == null) {
                return;
            }
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the listener instance exists and the system also lists this app's package
     * among enabled notification listeners.
     */
    public static final class CheckPermissionCallback implements com.quickjs.JavaCallback {
        public final AETask task;

        public CheckPermissionCallback(AETask task) {
            this.task = task;
        }

        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            if (AutoNotificationListenerService.instance == null) {
                return Boolean.FALSE;
            }
            Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(this.task.context);
            String packageName = this.task.context.getPackageName();
            return enabledListenerPackages.contains(packageName) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Opens the system notification-listener settings if either check fails. It returns nothing,
     * so scripts must call checkPermission again afterwards.
     */
    public static final class RequestPermissionCallback implements com.quickjs.JavaVoidCallback {
        public final AETask task;

        public RequestPermissionCallback(AETask task) {
            this.task = task;
        }

        @Override
        public void invokeVoid(JSObject receiver, JSArray args) {
            AutoNotificationListenerService autoNotificationListenerService = AutoNotificationListenerService.instance;
            Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(this.task.context);
            String packageName = this.task.context.getPackageName();
            if (!enabledListenerPackages.contains(packageName) || autoNotificationListenerService == null) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.task.context.startActivity(intent);
            }
        }
    }
}

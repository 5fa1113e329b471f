package androidx.core.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Project helpers that R8 placed in this package.
 */
public final class e_2 {
    /**
     * The channel of TaskService's foreground notification; FloatingTray deletes it by the same id
     * when it leaves mini mode. Low importance: the notification is updated on every task change
     * and must not sound.
     */
    public static NotificationChannel e() {
        return new NotificationChannel("TaskService_notification_id", "任务服务", NotificationManager.IMPORTANCE_LOW);
    }
}

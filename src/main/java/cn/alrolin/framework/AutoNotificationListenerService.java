/*
 * Collects posted status-bar notifications into a pending list and stamps each with a process-wide
 * serial number. Callers take one by list position, which moves it into a map keyed by that serial
 * number so it can still be found later. Both collections drop entries posted more than 30 minutes
 * ago: the list when a new notification arrives, the map when one is taken. The take, find and
 * post paths each hold the service's monitor, and onCreate creates both collections and sets the
 * static instance.
 */
package cn.alrolin.framework;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import logging.AppLogger;

public class AutoNotificationListenerService extends NotificationListenerService {
    public static AutoNotificationListenerService instance;

    public static final class NotificationEntry {
        /**
         * Shared by all entries and advanced in the constructor, which onNotificationPosted calls
         * while holding the service's monitor; pre-incrementing makes the first serial id 1.
         */
        public static int idCounter;

        public final int serialId;
        public final Notification notification;
        public final String packageName;
        public final long postTime;

        public NotificationEntry(StatusBarNotification sbn) {
            this.serialId = ++idCounter;
            this.notification = sbn.getNotification();
            this.packageName = sbn.getPackageName();
            this.postTime = sbn.getPostTime();
        }
    }

    /**
     * Notifications not yet taken, oldest first.
     */
    public ArrayList notifications;
    /**
     * Taken entries keyed by boxed serialId, kept so findNotification can still resolve an id
     * after takeNotification removed it from the list.
     */
    public HashMap notificationsById;

    public final NotificationEntry takeNotification(int index) {
        synchronized (this) {
            if (notifications == null || notifications.size() == 0) {
                return null;
            }

            // An index outside the list returns null without pruning anything.
            if (index < 0 || index >= notifications.size()) {
                return null;
            }

            // 丢弃发布超过 30 分钟的通知
            for (Iterator it = notificationsById.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (System.currentTimeMillis() - ((NotificationEntry) entry.getValue()).postTime > 1800000L) {
                    it.remove();
                }
            }

            // Removing by index shifts later entries down, so taking index 0 repeatedly yields the
            // oldest remaining notification each time.
            NotificationEntry removed = (NotificationEntry) notifications.remove(index);
            notificationsById.put(removed.serialId, removed);

            return removed;
        }
    }

    /**
     * Checks taken entries first, then the pending list; returns null when the id is in neither,
     * for example after pruning removed it.
     */
    public final synchronized NotificationEntry findNotification(int serialId) {
        if (notificationsById.containsKey(serialId)) {
            return (NotificationEntry) notificationsById.get(serialId);
        }

        for (NotificationEntry e : (ArrayList<NotificationEntry>) notifications) {
            if (e.serialId == serialId) {
                return e;
            }
        }

        return null;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        synchronized (this) {
            // Pending entries older than 30 minutes are pruned on every post, before the new one
            // is appended.
            for (Iterator it = notifications.iterator(); it.hasNext(); ) {
                NotificationEntry e = (NotificationEntry) it.next();
                if (System.currentTimeMillis() - e.postTime > 1800000L) {
                    it.remove();
                }
            }

            notifications.add(new NotificationEntry(sbn));
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        AppLogger.log("AutoNotificationListenerService onCreate");

        instance = this;
        // Created here, so findNotification and onNotificationPosted rely on onCreate having run
        // first.
        notifications = new ArrayList();
        notificationsById = new HashMap();
    }

    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
    }
}

/*
 * Runs as the app's accessibility service. It publishes itself through a static field and
 * announces connection and destruction with broadcasts limited to this app's package. It also
 * turns volume-key releases into starting or stopping tasks on a task host. The host is attached
 * from outside through taskHost; until then keys pass straight to the base class, and onDestroy
 * clears both the instance and the host.
 */
package cn.alrolin.framework;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import cn.alrolin.automationlib.AppPrefs;

// 无障碍服务：监听音量键以启动/停止任务，并在连接/销毁时广播服务状态。
public class AlroLinAccessibilityService extends AccessibilityService {
    /**
     * The task host (TaskService): whether it has been started, its run state (0 idle, 1 running,
     * 2 paused), and starting and stopping its tasks.
     */
    public interface TaskHost {
        boolean isTaskStarted();

        int getTaskState();

        void startPendingTasks();

        void stopTask();
    }

    // 静态实例引用，服务销毁时置空，调用方需判空。
    public static AlroLinAccessibilityService instance;

    /**
     * This class never assigns a host; other code sets it, and onDestroy resets it to null.
     */
    public TaskHost taskHost;

    public final void onInterrupt() {

    }

    public final void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        instance = this;
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();

        Intent intent = new Intent();
        intent.setAction("action_accessibility_service_connected");
        // TaskService listens unexported, so the broadcast is addressed to this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        instance = null;
        taskHost = null;

        Intent intent = new Intent();
        intent.setAction("action_accessibility_service_destroy");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public final boolean onKeyEvent(KeyEvent event) {
        if(taskHost == null){
            return super.onKeyEvent(event);
        }

        TaskHost ts = taskHost;
        // Only events that are not key-down act, so a press is handled once, on release.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            return super.onKeyEvent(event);

        if (ts.isTaskStarted()) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // State 0 (idle) starts pending tasks, and states 1 and 2 (running, paused) stop
                // the task. Each happens only when its Volume_key_start or Volume_key_stop
                // preference is true, and both default to false.
                if (ts.getTaskState() == 0) {
                    if (AppPrefs.prefs.getBoolean("Volume_key_start", false)) {
                        ts.startPendingTasks();
                    }
                } else if (ts.getTaskState() == 1 || ts.getTaskState() == 2) {
                    if (AppPrefs.prefs.getBoolean("Volume_key_stop", false)) {
                        ts.stopTask();
                    }
                }
            }
        }

        // Every path returns the base class's result, so the decision to consume the key is left
        // to it.
        return super.onKeyEvent(event);
    }
}

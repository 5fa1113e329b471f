/*
 * Starts TaskService through the ServiceRun helper and drives it from its floating window, its
 * notification buttons and the accessibility service's key events. The checks cover the queue in
 * pendingList, runState, the notification text and the dialogs. In these checks runState is 0 when
 * idle, 2 when paused and 1 after resuming. Runs end asynchronously, so the checks poll with
 * ServiceRun.waitFor instead of asserting once, and ServiceRun.end is called after each test so
 * the next one starts fresh. A task either appends its name and a semicolon to logText (logging)
 * or runs a script given with task, which lets a test keep a task busy or spend a set time.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AlroLinAccessibilityService;
import cn.alrolin.remoteinput.IMEChecking;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import www.baidu.com.R;

/** The task service's queue, its notification, loop and runtime limit. */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    @After
    public void end() throws Exception {
        // Runs even when an assertion failed, so a looping task cannot outlive its test.
        ServiceRun.end();
    }


    /**
     * Inflates the last foreground notification's RemoteViews into a throwaway FrameLayout, so its
     * buttons can be clicked and its text read like ordinary views. Each call builds a fresh view
     * from the newest notification.
     */
    static View notificationView(TaskService service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    static String notificationText(TaskService service) {
        // textView_summery is the id as spelled in the layout.
        return ((TextView) notificationView(service).findViewById(R.id.textView_summery)).getText().toString();
    }

    @Test
    public void trayRunButtonRunsTheQueueInTurnAndTheServiceStaysInTheForeground() throws Exception {
        ServiceRun run = new ServiceRun("t1", "t2").logging("t1").logging("t2");
        TaskService service = run.start();
        // Id 1 and this channel are what the service passed when it went to the foreground.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("TaskService_notification_id", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(service.getString(R.string.no_task_running), notificationText(service));
        assertTrue(service.floatingWindow.trayView.isShown());

        service.floatingWindow.runView.performClick();
        // Both tasks run in queue order, the queue is emptied, and the state returns to 0.
        ServiceRun.waitFor(() -> run.logText().equals("t1;t2;") && service.runState == 0);
        assertTrue(service.pendingList.isEmpty());
        assertEquals(0, service.floatingWindow.state);
        assertEquals(service.getString(R.string.no_task_running), notificationText(service));

        // The queue is done: run asks before it starts the added tasks again.
        service.floatingWindow.runView.performClick();
        // The prompt uses a custom layout, so its message is read from R.id.textView instead of
        // the dialog's own message.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(service.getString(R.string.restart_hint),
                ((TextView) prompt.findViewById(R.id.textView)).getText().toString());
        // Confirming refills the queue with t1 and t2 and runs them again, so the log doubles.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceRun.waitFor(() -> run.logText().equals("t1;t2;t1;t2;") && service.runState == 0);
    }

    @Test
    public void autoStartRunsTheQueueOnceTheServiceIsReady() throws Exception {
        ServiceRun run = new ServiceRun("t1").logging("t1");
        // With auto_start the service starts the queue itself, and no click is needed.
        run.intent.putExtra("auto_start", true);
        TaskService service = run.start();
        ServiceRun.waitFor(() -> run.logText().equals("t1;") && service.runState == 0);

        // The app started again with auto start: the queue runs once more, its head once.
        // The main looper takes its messages one at a time, with time for a run to end in between.
        service.onStartCommand(run.intent, 0, 2);
        // Real-time sleeps let a background run make progress between looper messages; the loop
        // ends once the main looper has nothing queued.
        Thread.sleep(500);
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(200);
        }
        ServiceRun.waitFor(() -> service.runState == 0);
        assertEquals("t1;t1;", run.logText());
    }

    @Test
    public void notificationButtonsPauseAndStopTheRunningTask() throws Exception {
        // The endless loop keeps the task running until it is stopped from outside.
        ServiceRun run = new ServiceRun("slow").task("slow", "while (true) {}");
        TaskService service = run.start();
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> service.currentTask != null && service.currentTask.isRunning());
        // running_task is formatted with the task name.
        assertEquals(service.getString(R.string.running_task, "slow"), notificationText(service));

        // Pause is pressed from the notification, and the floating window follows with state 2.
        notificationView(service).findViewById(R.id.imageView_pause).performClick();
        ServiceRun.waitFor(() -> service.runState == 2);
        assertEquals(2, service.floatingWindow.state);
        // The window's pause button resumes the run, so runState becomes 1.
        service.floatingWindow.pauseView.performClick();
        assertEquals(1, service.runState);

        notificationView(service).findViewById(R.id.imageView_stop).performClick();
        ServiceRun.waitFor(() -> service.runState == 0 && !service.currentTask.isRunning());
        // A stopped task stays at the head of the queue.
        assertEquals("slow", service.pendingList.get(0));
        assertEquals(0, service.floatingWindow.state);
    }

    // Queue rules: loop, the runtime limit charged per run, and the result codes -1/0/1.

    @Test
    public void loopRefillsTheQueueUntilTheRuntimeLimitIsUsedUp() throws Exception {
        // t2 busy-waits about 100 ms, so each round charges real time against the 700 ms limit.
        ServiceRun run = new ServiceRun("t1", "t2").logging("t1")
                .task("t2", "var t = Date.now(); while (Date.now() - t < 100) {}");
        // key_runtime is in milliseconds; loop refills the queue after every round.
        run.intent.putExtra("loop", true).putExtra("key_runtime", 700L);
        TaskService service = run.start();
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> service.runState == 0);
        // Several rounds ran before the time was used up: -1 ends the run with the time-up dialog
        // and keeps the unfinished task at the head.
        assertTrue(run.logText(), run.logText().startsWith("t1;t1;"));
        // The limit ends at exactly 0, not below it.
        assertEquals(0, service.runtimeLimit);
        assertEquals(service.getString(R.string.activate_time_up), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With no time left, run shows the dialog again and starts nothing.
        ShadowAlertDialog.reset();
        // The log length stands for the runs so far and is compared after the click.
        int runs = run.logText().length();
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(service.getString(R.string.activate_time_up), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(runs, run.logText().length());
        assertEquals(0, service.runState);
    }

    @Test
    public void aFinishedRunIsChargedAgainstTheLimitAndDoesNotEndTheRun() throws Exception {
        // One run that busy-waits 300 ms.
        ServiceRun run = new ServiceRun("t1").task("t1", "var t = Date.now(); while (Date.now() - t < 300) {}");
        run.intent.putExtra("key_runtime", 60000L);
        TaskService service = run.start();
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> service.runState == 0 && service.pendingList.isEmpty());
        // The run is charged at least its 300 ms but less than 10 s of the 60000 ms, so the limit
        // ends in (50000, 59700].
        assertTrue(String.valueOf(service.runtimeLimit), service.runtimeLimit <= 60000L - 300 && service.runtimeLimit > 50000L);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && service.getString(R.string.activate_time_up).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aTaskThatTypesTextAsksForTheAppsInputMethodFirst() throws Exception {
        ServiceRun run = new ServiceRun("typer").logging("typer");
        // The user info is a copy of ServiceRun.USER with input_type 2 added after its "type":1.
        run.intent.putExtra("key_user_info", ServiceRun.USER.replace("\"type\":1", "\"type\":1,\"input_type\":2"));
        TaskService service = run.start();
        // The main screen has the task's script cached: a scene that types text.
        EditorScript typer = new EditorScript();
        typer.setContext(service);
        // A variable v holding "hi" and one action of type 6 that uses v.
        typer.fromJson("{\"id\":\"typer\",\"name\":\"typer\",\"variables\":[{\"type\":1,\"id\":\"v\",\"name\":\"\",\"value\":\"hi\"}],"
                + "\"scenes\":[{\"id\":\"s\",\"name\":\"s\",\"triggers\":[{\"id\":\"t\",\"name\":\"t\",\"actions\":[{\"type\":6,\"id\":\"a\",\"postpone\":0,\"var_id\":\"v\"}]}]}]}");
        ConfigView.cache = new HashMap<>();
        ConfigView.cache.put("typer", typer);

        service.floatingWindow.runView.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(service.getString(R.string.input_method_switch_alert_title),
                ((TextView) ask.findViewById(R.id.textView_title)).getText().toString());
        // Confirming opens IMEChecking, and the task is not run.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceRun.waitFor(() -> !ask.isShowing());
        assertEquals(IMEChecking.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", run.logText());
        assertEquals(0, service.runState);

        // With the app's input method as the default, the task runs.
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, service.inputMethodId);
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> run.logText().equals("typer;") && service.runState == 0);
        // Clears the cache so later tests do not find this script.
        ConfigView.cache = null;
    }

    /**
     * Sends a down event then an up event, as one real press delivers.
     */
    static void press(AlroLinAccessibilityService keys, int key) {
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** The accessibility service's volume keys start and stop the service's queue, each only when its pref is on. */
    @Test
    public void volumeKeysStartAndStopTheQueueOnlyWhenThePrefsAskForIt() throws Exception {
        // setupService creates the accessibility service and runs its onCreate.
        AlroLinAccessibilityService keys = Robolectric.setupService(AlroLinAccessibilityService.class);
        ServiceRun run = new ServiceRun("slow").task("slow", "while (true) {}");
        TaskService service = run.start();
        // Volume_key_start is not set yet, so volume down starts nothing.
        press(keys, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, service.runState);

        // commit() writes synchronously, so the next key press already sees the pref.
        AppPrefs.prefs.edit().putBoolean("Volume_key_start", true).commit();
        // Keys other than the volume keys are ignored even with the pref on.
        press(keys, KeyEvent.KEYCODE_HOME);
        assertEquals(0, service.runState);
        press(keys, KeyEvent.KEYCODE_VOLUME_DOWN);
        ServiceRun.waitFor(() -> service.currentTask != null && service.currentTask.isRunning());

        // Without Volume_key_stop, volume up leaves the task running.
        press(keys, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(service.currentTask.isRunning());
        AppPrefs.prefs.edit().putBoolean("Volume_key_stop", true).commit();
        press(keys, KeyEvent.KEYCODE_VOLUME_UP);
        ServiceRun.waitFor(() -> service.runState == 0 && !service.currentTask.isRunning());
    }
}

/*
 * Tests of the floating tray that TaskService shows, each driven through a ServiceRun built with
 * task names and started to give the service. The first test drags the tray, taps it open and
 * maximises it back to the main screen. The rest use the tray's config dialog: the native one
 * chooses, orders and times tasks; the HTML one is fed through its "auto" bridge; and a packed
 * task's config page saves a config. The helpers inject raw touches, open the dialog and wait
 * until its task list has rows, and find a row by the name it shows. The tests end by checking
 * what the service stored, in most cases by running it and reading the task log.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import cn.alrolin.framework.LocalVariableStore;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import www.baidu.com.R;

/** The floating tray and its task dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTrayTest {

    /**
     * Runs after each test, even when an assertion failed, so each test's ServiceRun is ended.
     */
    @After
    public void end() throws Exception {
        ServiceRun.end();
    }


    /**
     * Builds a single-pointer event with equal down and event times and no meta state. It is sent
     * through dispatchTouchEvent so the view's own touch handling sees it, then recycled to its
     * pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The tray's config button: the dialog, once its task list is laid out. */
    static AlertDialog openConfigDialog(TaskService service) throws Exception {
        // The dialog appears asynchronously. Its RecyclerView only has children after a layout
        // pass, so both are waited for.
        service.floatingWindow.configView.performClick();
        ServiceRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ServiceRun.waitFor(() -> dialog.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return dialog;
    }

    /** The row of the dialog's task list that shows name, scrolled into view. */
    static View row(RecyclerView list, String name) throws Exception {
        // Each position is scrolled into view first, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            // A condition that is true at once makes waitFor a short pause between the scroll and
            // the lookup.
            ServiceRun.waitFor(() -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            if (holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.textView_name)).getText().toString())) {
                return holder.itemView;
            }
        }
        // Reached when no position's name text equals the one sought, including an empty list.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void trayDragsOpensItsMenuAndMaximisesBackToTheMainScreen() throws Exception {
        // The tray is built with t1 as its task, and t1 writes "t1;" to the log.
        TaskService service = new ServiceRun("t1").logging("t1").start();
        FloatingTray tray = service.floatingWindow;
        // The expanded height saved for this screen outlives the first press on the new tray.
        SharedPreferences prefs = service.getSharedPreferences("tray", 0);
        // The key joins "mini_tray_big_h_3" with the tray's screen key. It is stored before the
        // first press to show the value survives it.
        prefs.edit().putInt("mini_tray_big_h_3" + tray.screenKey, 360).commit();
        // A down at (10,10) and a move to (60,130) are a drag of 50 by 120 pixels. On the up, the
        // tray's x and y are stored, with y at 170 here.
        touch(tray.trayView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(tray.trayView, MotionEvent.ACTION_MOVE, 60, 130);
        touch(tray.trayView, MotionEvent.ACTION_UP, 60, 130);
        assertEquals(tray.floatWindow.layoutParams.x, prefs.getInt("mini_tray_x", -1));
        assertEquals(170, prefs.getInt("mini_tray_y", -1));

        // A tap opens the menu with run and config while stopped.
        touch(tray.trayView, MotionEvent.ACTION_DOWN, 60, 130);
        touch(tray.trayView, MotionEvent.ACTION_UP, 60, 130);
        assertEquals(View.VISIBLE, tray.menuLayout.getVisibility());
        assertEquals(View.VISIBLE, tray.configView.getVisibility());
        assertEquals(View.GONE, tray.pauseView.getVisibility());
        // Opening the menu leaves the stored expanded height at 360.
        assertEquals(360, prefs.getInt("mini_tray_big_h_3" + tray.screenKey, -1));
        // The window moves up so that its bottom stays where the small tray's bottom was. With a
        // 100-pixel tray, y = 170 + 100 − 360 = −90.
        assertEquals(170 + tray.trayView.getHeight() - 360, tray.floatWindow.layoutParams.y);

        // Mini mode is set by hand so the test can see maximising clear it.
        service.miniMode = true;
        tray.trayView.findViewById(R.id.imageView_maxmize).performClick();
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals(AutomationActivity.class.getName(), main.getComponent().getClassName());
        // The start comes from a Service context, so FLAG_ACTIVITY_NEW_TASK has to be set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(service.miniMode);
        // Maximising also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void configDialogChoosesOrdersAndTimesTasksAndSavesThemIntoTheService() throws Exception {
        // t1 is the task chosen at the start. The "task_list" extra offers t1, t2 and t3 in the
        // dialog, and each of them writes its own name to the log.
        ServiceRun run = new ServiceRun("t1").logging("t1").logging("t2").logging("t3");
        run.intent.putStringArrayListExtra("task_list", new java.util.ArrayList<>(Arrays.asList("t1", "t2", "t3")));
        TaskService service = run.start();
        AlertDialog dialog = openConfigDialog(service);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);

        // t2 is added after t1, then dragged in front of it.
        row(list, "t2").findViewById(R.id.imageView_add).performClick();
        // A pause so the add click's effect is settled before the picker is read.
        ServiceRun.waitFor(() -> true);
        // The picker is reached through the ViewPager2's adapter, which holds it as a field.
        TaskPickerDialog picker = ((AutomationPagerAdapter) ((androidx.viewpager2.widget.ViewPager2)
                dialog.findViewById(R.id.viewpager)).getAdapter()).taskPickerDialog;
        assertEquals(Arrays.asList("t1", "t2"), picker.selectedNames);
        View t1 = row(list, "t1");
        // Dragging chosen t2 onto chosen t1 swaps their places in selectedNames.
        picker.new ItemMoveCallback().onMove(list, list.getChildViewHolder(row(list, "t2")), list.getChildViewHolder(t1));
        assertEquals(Arrays.asList("t2", "t1"), picker.selectedNames);
        // t3 is not chosen: dragged onto a chosen task it stays where it is.
        assertFalse(picker.new ItemMoveCallback().onMove(list, list.getChildViewHolder(row(list, "t3")), list.getChildViewHolder(row(list, "t2"))));
        assertEquals(Arrays.asList("t2", "t1"), picker.selectedNames);
        // Deleting removes t1 from the choice; adding it again appends it at the end, not at its
        // old place.
        row(list, "t1").findViewById(R.id.imageView_del).performClick();
        assertEquals(Arrays.asList("t2"), picker.selectedNames);
        row(list, "t1").findViewById(R.id.imageView_add).performClick();
        assertEquals(Arrays.asList("t2", "t1"), picker.selectedNames);

        // t3 runs at 07:05.
        row(list, "t3").findViewById(R.id.imageView_alarm).performClick();
        // The clock button opens a dialog whose view is a TimePicker; setting 7 and 5 gives 07:05.
        AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker timePicker = (TimePicker) shadowOf(timeDialog).getView();
        timePicker.setHour(7);
        timePicker.setMinute(5);
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceRun.waitFor(() -> !timeDialog.isShowing());
        assertEquals("t3", picker.alarmTasks.get(0).taskName);
        // The time is kept as "HH:mm:ss" text beside a timestamp.
        assertEquals("07:05:00", picker.alarmTasks.get(0).time);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(picker.alarmTasks.get(0).timestamp);
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(java.util.Calendar.MINUTE));
        // The timestamp falls on today's date at 07:05, whether or not that time has already
        // passed.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR), at.get(java.util.Calendar.DAY_OF_YEAR));

        // Confirming copies the choice into the service as both its added and pending lists, hands
        // over the alarms, schedules them and closes the dialog.
        dialog.findViewById(R.id.textView_confirm).performClick();
        assertEquals(Arrays.asList("t2", "t1"), service.addedList);
        assertEquals(Arrays.asList("t2", "t1"), service.pendingList);
        assertEquals("t3", service.alarmTasks.get(0).taskName);
        assertTrue(service.alarmScheduler.scheduled);
        assertFalse(dialog.isShowing());

        // The tray runs what was saved.
        service.floatingWindow.runView.performClick();
        // The log shows the saved order t2 then t1, and runState 0 marks the run as finished.
        ServiceRun.waitFor(() -> run.logText().equals("t2;t1;") && service.runState == 0);
    }

    @Test
    public void htmlConfigDialogSavesWhatThePageChose() throws Exception {
        ServiceRun run = new ServiceRun("t1").logging("t1").logging("t2");
        // A ui/index.html asset makes the config dialog a WebView page instead of the native list.
        run.assets.put("ui/index.html", "<html></html>".getBytes());
        run.intent.putStringArrayListExtra("task_list", new java.util.ArrayList<>(Arrays.asList("t1", "t2")));
        TaskService service = run.start();
        service.floatingWindow.configView.performClick();
        ServiceRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the page's WebView, and its "auto" interface is the bridge.
        WebView page = (WebView) shadowOf(dialog).getView();
        // The page's script is not run here: the test calls the bridge as the page does.
        AutomationHtmlUI.JsBridge auto = (AutomationHtmlUI.JsBridge) shadowOf(page).getJavascriptInterface("auto");
        // loop_mode 0 with task_config listing t2 before t1; only task_name is given for each
        // entry.
        auto.config_finish("{\"loop_mode\":0,\"task_config\":[{\"task_name\":\"t2\"},{\"task_name\":\"t1\"}]}");
        ServiceRun.waitFor(() -> !dialog.isShowing());
        assertEquals(Arrays.asList("t2", "t1"), service.addedList);
        // The order in task_config becomes the order of both service lists.
        assertEquals(Arrays.asList("t2", "t1"), service.pendingList);

        service.floatingWindow.runView.performClick();
        // The saved order runs as t2 then t1, and the run ends.
        ServiceRun.waitFor(() -> run.logText().equals("t2;t1;") && service.runState == 0);
    }

    @Test
    public void configPageOfTheDialogSavesATaskConfigAndChoosesTheTask() throws Exception {
        // "cfg" is offered but not chosen; only t1 is chosen at the start.
        ServiceRun run = new ServiceRun("t1").logging("t1");
        run.intent.putStringArrayListExtra("task_list", new java.util.ArrayList<>(Arrays.asList("t1", "cfg")));
        // The cfg script is packed XORed with ServiceRun.KEY. It has a config variable v1 named
        // "count" with value "2", and a local variable lv named "kept".
        run.assets.put("cfg/script.json", cn.alrolin.ltlibrary.IoUtils.xor(("{\"id\":\"cfg\",\"name\":\"cfg\",\"variables\":[{\"id\":\"v1\","
                + "\"name\":\"count\",\"type\":1,\"value\":\"2\",\"is_config\":true,\"style\":1},"
                + "{\"id\":\"lv\",\"name\":\"kept\",\"type\":1,\"value\":\"0\",\"is_local\":true}]}").getBytes(), ServiceRun.KEY.getBytes()));
        // The local value 7 is saved for lv in local_data before the service starts, so the config
        // page must show it.
        LocalVariableStore stored = new LocalVariableStore(new File(AppStorage.packageExternalDir(RuntimeEnvironment.getApplication()), "local_data"), "cfg");
        stored.values.put("lv", "7");
        stored.save();
        TaskService service = run.start();
        AlertDialog dialog = openConfigDialog(service);
        androidx.viewpager2.widget.ViewPager2 pager = dialog.findViewById(R.id.viewpager);
        // The row's config button switches the pager to page 1, which builds the task's config
        // view in R.id.container.
        row(dialog.findViewById(R.id.recyclerView), "cfg").findViewById(R.id.imageView_config).performClick();
        ServiceRun.waitFor(() -> dialog.findViewById(R.id.container) != null && pager.getCurrentItem() == 1);

        // Page 1 is the packed task's config view; its local variable shows the stored value, and reset drops it on disk.
        ListView locals = dialog.findViewById(R.id.persistent_listview);
        // Row 0 of the persistent list is lv, the only local variable.
        View local = locals.getAdapter().getView(0, null, locals);
        assertEquals("7", ((TextView) local.findViewById(R.id.editText_value)).getText().toString());
        local.findViewById(R.id.textView_reset).performClick();
        // Reset rewrites the store's file as an empty JSON array.
        assertEquals(0, new JSONArray(cn.alrolin.ltlibrary.IoUtils.readText(stored.file)).length());

        // Saving the page writes the config and chooses the task.
        dialog.findViewById(R.id.imageView_add).performClick();
        // The config is written keyed by the variable's id (v1), not its name (count), with the
        // value still at "2".
        assertEquals("{\"v1\":\"2\"}", cn.alrolin.ltlibrary.IoUtils.readText(AppStorage.configFile(service, "cfg")));
        // Saving returns the pager to page 0, the task list.
        assertEquals(0, pager.getCurrentItem());
        ServiceRun.waitFor(() -> dialog.findViewById(R.id.textView_confirm) != null);
        dialog.findViewById(R.id.textView_confirm).performClick();
        // The task saved from the config page is appended after t1.
        assertEquals(Arrays.asList("t1", "cfg"), service.addedList);
    }
}

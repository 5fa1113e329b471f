/*
 * Drives scene tasks loaded from JSON resources through TestDevice and checks what they do through
 * the Robolectric accessibility service. The checks cover dispatched gestures, the back action,
 * text set on a focused field, a launched activity, a captured value and a local variable kept
 * across runs. gestures turns each dispatched gesture into short text so sequences can be compared
 * directly. The second test pauses, resumes and stops the tapper task by changing task.state under
 * task.lock, then reruns it with a runtime limit.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class SceneRunTest {

    /** Each stroke as "x,y" (a tap) or "x,y>x,y" (a move); strokes of one gesture joined by "+". */
    public static List<String> gestures(AlroLinAccessibilityService service) {
        List<String> list = new ArrayList<>();
        for (ShadowAccessibilityService.GestureDispatch d : shadowOf(service).getGesturesDispatched()) {
            GestureDescription g = d.description();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < g.getStrokeCount(); i++) {
                // approximate returns (fraction, x, y) triples, so indices 1 and 2 hold the first
                // point and the last two entries hold the end point. Equal ends print as a tap,
                // such as "60,75"; different ends print as a move, such as "20,250>300,250".
                float[] p = g.getStroke(i).getPath().approximate(0.5f);
                String from = (int) p[1] + "," + (int) p[2], to = (int) p[p.length - 2] + "," + (int) p[p.length - 1];
                sb.append(i > 0 ? "+" : "").append(from).append(from.equals(to) ? "" : ">" + to);
            }
            list.add(sb.toString());
        }
        return list;
    }

    @Test
    public void aSceneTaskChecksItsConditionsOnTheScreenAndActsThroughTheAccessibilityService() throws Exception {
        TestDevice device = new TestDevice();
        Mat screen = TestDevice.screen();
        // Saves a 40x30 patch at (40,60) of the screen as button.png. Its centre (40+20, 60+15) =
        // (60,75) is the first tap expected.
        TestDevice.writeImage(new File(device.taskDir("scene"), "button.png"), screen.submat(new org.opencv.core.Rect(40, 60, 40, 30)));
        AccessibilityNodeInfo root = TestDevice.node("app:id/root", "android.widget.FrameLayout", null, new Rect(0, 0, 320, 470));
        TestDevice.add(root, TestDevice.node("app:id/ok", "android.widget.Button", "OK", new Rect(100, 400, 220, 440)));
        AccessibilityNodeInfo field = TestDevice.add(root, TestDevice.node("app:id/name", "android.widget.EditText", "x", new Rect(20, 150, 300, 190)));
        field.setEditable(true);
        field.setFocused(true);
        device.show(screen, root);
        // A time one minute before now, formatted HH:mm:ss, replaces the ALARM placeholder in the
        // task JSON.
        String alarm = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        String json = TestDevice.read(new File(getClass().getResource("/tasks/scene_run.json").toURI())).replace("ALARM", alarm);

        AETask task = device.start(json, "scene", Collections.singletonMap("limit", "5"), -1);
        assertTrue(device.awaitFinish());
        assertEquals(0, device.stopCode);

        List<String> g = gestures(device.service);
        // scene entry taps the image's centre; then colour, slide, text, node, recorded gesture, zoom
        assertEquals("60,75", g.get(0));
        assertEquals("200,60", g.get(1));
        assertEquals("20,250>300,250", g.get(2));
        String[] text = g.get(3).split(",");
        // The text tap is only required to land inside this rectangle, not at one exact point.
        assertTrue(g.get(3), new Rect(40, 300, 180, 345).contains(Integer.parseInt(text[0]), Integer.parseInt(text[1])));
        // (160,420) is the centre of the OK button's bounds, 100..220 by 400..440.
        assertEquals("160,420", g.get(4));
        assertEquals("10,400>60,400", g.get(5));
        // Two strokes start at 150 and 170 and move apart to 100 and 220 on one row, so a single
        // gesture carries both fingers.
        assertEquals("150,235>100,235+170,235>220,235", g.get(6));
        assertEquals(7, g.size());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(device.service).getGlobalActionsPerformed());
        assertEquals("hello", shadowOf(field).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        Intent launched = shadowOf(device.service.getApplication()).getNextStartedActivity();
        assertEquals("www.baidu.com", launched.getComponent().getPackageName());
        // the image was taken anew from the blue patch, then found there
        assertEquals("190,50,50,50", task.getValue("coord"));

        // The local variable is kept across runs in local_variable.json.
        File local = new File(new File(cn.alrolin.automationlib.AppStorage.packageExternalDir(device.context), "local_data/scene_run"), "local_variable.json");
        assertEquals("1", new JSONArray(IoUtils.readText(local)).getJSONObject(0).getString("value"));
        TestDevice again = new TestDevice();
        again.show(screen, root);
        again.start(json, "scene", Collections.singletonMap("limit", "5"), -1);
        assertTrue(again.awaitFinish());
        assertEquals("2", new JSONArray(IoUtils.readText(local)).getJSONObject(0).getString("value"));
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds, then asserts, so a condition that
        // never holds fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /** Pause, resume and stop act on a running task as TaskService.pauseTask/resumeTask/stopTask do. */
    @Test
    public void pauseHoldsTheDeviceResumeGoesOnStopEndsWithCode1AndTheRuntimeLimitWithMinus1() throws Exception {
        String json = TestDevice.read(new File(getClass().getResource("/tasks/tapper.json").toURI()));
        TestDevice device = new TestDevice();
        device.show(TestDevice.screen(), null);
        AETask task = device.start(json, "tapper", null, -1);
        // The waits below read this list's size again and again, relying on it growing as the task
        // dispatches taps.
        List<?> taps = shadowOf(device.service).getGesturesDispatched();
        waitFor(() -> taps.size() >= 2);

        // To pause, the capturer is paused, state is set to 2 under the lock, and the worker is
        // interrupted so it leaves any wait it is in.
        task.screenCapturer.pause();
        synchronized (task.lock) {
            task.state = 2;
            task.workerThread.interrupt();
        }
        // The first sleep lets a tap already in flight land. The count taken after it must then
        // stay the same for another 300 ms.
        Thread.sleep(200);
        int paused = taps.size();
        Thread.sleep(300);
        assertEquals(paused, taps.size());
        assertTrue(task.isRunning());

        // To resume, state goes back to 1 and the worker blocked on task.lock is notified.
        task.screenCapturer.resume();
        synchronized (task.lock) {
            task.state = 1;
            task.lock.notify();
        }
        // More than one new tap must follow, which shows the loop truly went on.
        waitFor(() -> taps.size() > paused + 1);
        task.stop(1);
        assertTrue(device.awaitFinish());
        assertEquals(1, device.stopCode);
        assertEquals("30,40", gestures(device.service).get(0));

        TestDevice limited = new TestDevice();
        limited.show(TestDevice.screen(), null);
        // With a 300 ms runtime limit the task is cut off and ends with code -1, while an explicit
        // stop(1) ends with 1.
        limited.start(json, "tapper", null, 300);
        assertTrue(limited.awaitFinish());
        assertEquals(-1, limited.stopCode);
    }
}

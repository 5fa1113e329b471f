/*
 * Tests script-built floating windows and the ViewComponents tree behind them. start() loads code
 * into an EditorScript as a pure-code task and runs it on the task's own thread. Meanwhile the
 * test thread uses pump() to idle the Robolectric main looper, where the view work is posted. The
 * script's console.log output reaches the shared log list through the static
 * ScriptEnvironment.listener, and the task's end counts down the finished latch. Tests wait on log
 * markers, JSAutoView.views and that latch, then inspect and click the window's views. One test
 * builds ViewComponents directly on the test thread with no script.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.alrolin.editor.EditorScript;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import floating.ViewComponents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AutoView windows that pure-code scripts build in this process (JSAutoView on floating.ViewComponents). */
@RunWith(RobolectricTestRunner.class)
public class AutoViewTest {
    /**
     * start() defines this image data as the global IMG ahead of every script, and scripts pass it
     * to addImageView and addButton.
     */
    public static final String IMG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> log = new ArrayList<>();
    final CountDownLatch finished = new CountDownLatch(1);

    /** Runs the main looper, where the script's view work is done, until the condition holds. */
    public static void pump(BooleanSupplier condition) throws InterruptedException {
        // After 20 seconds the loop gives up and the assertion below fails the test instead of
        // hanging it; the 5 ms sleep lets the script thread post more work between idles.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs whatever is queued on the main looper so far; views the script asked for are
            // built only here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean logged(String text) {
        // The listener appends from the script thread, so reads take the same lock.
        synchronized (log) {
            return log.contains(text);
        }
    }

    /** Starts the code as a pure-code task, as TaskService.startLocalTask starts one. */
    AETask start(String code) throws Exception {
        // The listener is static, so every task started afterwards in this process reports to this
        // test's log; onNumber events are dropped.
        ScriptEnvironment.listener = new ScriptEnvironment.TaskListener() {
            @Override
            public void onEvent(int level, String text) {
                synchronized (log) {
                    log.add(text);
                }
            }

            @Override
            public void onNumber(String key, double value, String text) {
            }
        };
        EditorScript script = new EditorScript();
        script.setUseEmptyVariable(true);
        script.setContext(app);
        script.fromJson(new JSONObject().put("id", "v").put("name", "view").put("pure_code", true).put("code", code).toString());
        AccessibilityDevice device = new AccessibilityDevice(app);
        AETask task = new AETask();
        script.clearEmptyVariable();
        script.createTask(task, device, true);
        task.screenCapturer = device;
        task.useJsScript = script.isPureCode();
        // The text actually run is the JSON code with the IMG line put first.
        task.scriptBytes = ("var IMG = '" + IMG + "';\n" + code).getBytes(StandardCharsets.UTF_8);
        // Called when the task ends, whether the script returned or stop() ended it; tests wait on
        // the latch for that.
        task.callback = (id, code1) -> finished.countDown();
        task.start(null);
        return task;
    }

    @Test
    public void aScriptBuildsAWindowGetsItsClicksAndTheStopReleasesIt() throws Exception {
        // The script shows the window, spins until two clicks, moves and closes it, spins until a
        // third click, then shows it again and loops forever so only task.stop ends it.
        // removeLine(1) drops the second line, leaving one, and the invalid colour 'bad' leaves
        // the count text with no background.
        AETask task = start("var w = new AutoView();\n"
                + "w.setSize(300, 200); w.move(10, 20); w.addFlag(8); w.setTouchable(false); w.setDragWith(1);\n"
                + "var bar = w.getTitleBar(); bar.setTitle('Demo'); bar.setTextColor('#ff0000'); bar.setBackgroundColor('#0000ff');\n"
                + "var top = w.addTextView('top');\n"
                + "var line = w.addLine();\n"
                + "var count = line.addTextView('0'); count.setTextColor('#00ff00'); count.setTextSize(20); count.setBackgroundColor('bad');\n"
                + "var btn = line.addImageView(IMG, 40, 30); btn.setMargins(1, 2, 3, 4);\n"
                + "var box = line.addRectView(50, 10); box.setStroke('#0000ff', 3); box.setSize(60, 12);\n"
                + "w.addLine().addTextView('gone'); w.removeLine(1);\n"
                + "var n = 0;\n"
                + "btn.setOnClickListener(function () { n++; count.setText('clicks ' + n); });\n"
                + "top.setVisibility(false);\n"
                + "w.show(); console.log('shown');\n"
                + "while (n < 2) {}\n"
                + "w.move(30, 40); w.close(); console.log('closed');\n"
                + "while (n < 3) {}\n"
                + "w.show(); console.log('again'); while (true) {}\n");
        // Waits until the script has logged, registered the window in JSAutoView.views and put its
        // floating view on screen.
        pump(() -> logged("shown") && !JSAutoView.views.isEmpty() && JSAutoView.views.get(0).floating.view != null);
        ViewComponents window = JSAutoView.views.get(0);
        WindowManager.LayoutParams params = window.floating.layoutParams;
        assertTrue(window.layout.isAttachedToWindow());
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        // Only the two tested bits are compared: addFlag(8) and setTouchable(false) must both be
        // set, and any other flags are ignored.
        assertEquals(8 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, params.flags & (8 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        assertEquals(ViewComponents.DRAG_WINDOW, window.dragWith);
        assertEquals("Demo", window.titleBar.textView.getText().toString());
        assertEquals(Color.RED, window.titleBar.textView.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) window.titleBar.contentView.getBackground()).getColor());
        // body: the window's own text (hidden), then the one line left
        assertEquals(2, window.root.container.getChildCount());
        assertEquals(View.GONE, window.root.container.getChildAt(0).getVisibility());
        assertEquals(1, window.lines.size());
        ViewComponents.Line line = window.getLine(0);
        assertSame(line.container, window.root.container.getChildAt(1));
        ViewComponents.TextItem count = (ViewComponents.TextItem) line.getChild(0);
        assertEquals(Color.GREEN, count.textView.getCurrentTextColor());
        // setTextSize(20) is in sp, so the expected pixel size converts 20 sp with the test
        // display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()), count.textView.getTextSize(), 0.01);
        assertNull(count.textView.getBackground());
        ViewComponents.ButtonComponent button = (ViewComponents.ButtonComponent) line.getChild(1);
        assertNotNull(button.view.getDrawable());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.view.getLayoutParams();
        // The size comes from addImageView(IMG, 40, 30); setMargins gives left, top, right, bottom
        // in that order.
        assertEquals(List.of(40, 30, 1, 2, 3, 4), List.of(lp.width, lp.height, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
        ViewComponents.RectItem box = (ViewComponents.RectItem) line.getChild(2);
        assertEquals(Color.BLUE, box.view.paint.getColor());
        assertEquals(3f, box.view.paint.getStrokeWidth(), 0);
        // setSize(60, 12) replaced the 50x10 the rect was added with.
        assertEquals(60, box.view.getLayoutParams().width);
        assertEquals(12, box.view.getLayoutParams().height);

        // Two clicks let the script leave its first wait loop (n < 2); each runs the handler that
        // rewrites the count text.
        button.view.performClick();
        button.view.performClick();
        // close() takes the window off the screen, show() puts it back
        pump(() -> logged("closed") && window.floating.view == null);
        assertEquals("clicks 2", count.textView.getText().toString());
        // The move(30, 40) made before close() shows in the same params object.
        assertEquals(List.of(30, 40), List.of(params.x, params.y));
        // The third click frees the script's second wait loop, so it shows the window again.
        button.view.performClick();
        pump(() -> logged("again") && window.floating.view != null);

        // Stopping ends the endless loop; afterwards the window is off the screen, out of
        // JSAutoView.views and emptied of lines and layout children.
        task.stop(1);
        pump(() -> finished.getCount() == 0 && JSAutoView.views.isEmpty());
        assertNull(window.floating.view);
        assertEquals(0, window.lines.size());
        assertEquals(0, window.layout.getChildCount());
    }

    /**
     * Snapshot of a group's children in order, so tests can compare them as one list.
     */
    static List<View> children(android.view.ViewGroup group) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) list.add(group.getChildAt(i));
        return list;
    }

    @Test
    public void linesStandUnderTheWindowsViewsAndViewsSideBySideInTheOrderAddedRemovalsCloseUp() {
        ViewComponents w = new ViewComponents(app);
        ViewComponents.Line a = w.createBox();
        ViewComponents.TextItem own = w.getRoot().add("own");
        ViewComponents.Line b = w.createBox();
        // The layout holds the title bar, then the body; lines and root text go into the body in
        // call order, so "own" sits between the lines a and b.
        assertEquals(List.of(w.titleBar.contentView, w.root.container), children(w.layout));
        assertEquals(List.of(a.container, own.view, b.container), children(w.root.container));
        assertEquals(LinearLayout.VERTICAL, w.root.container.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, a.container.getOrientation());
        assertSame(b, w.getLine(1));
        // Indexes outside the lines give null rather than throwing.
        assertNull(w.getLine(2));
        assertNull(w.getLine(-1));

        ViewComponents.TextItem text = a.add("t");
        ViewComponents.ButtonComponent button = a.createButton(10, 20, null);
        // Running this task directly adds a 5x6 RectItem as the third slot of line a.
        ViewComponents.RectItem shape = (ViewComponents.RectItem) new AddChildViewTask(a, 5, 6).run();
        assertEquals(List.of(text, button, shape), a.slots);
        assertEquals(List.of(text.view, button.view, shape.view), children(a.container));
        // removeChild returns the removed item and closes the gap, so shape moves from index 2 to
        // 1 and index 2 is then empty.
        assertSame(button, a.removeChild(1));
        assertEquals(List.of(text, shape), a.slots);
        assertEquals(List.of(text.view, shape.view), children(a.container));
        assertNull(a.removeChild(2));
        assertNull(a.getChild(-1));

        // Line b moves up to index 0, so index 1 is now out of range; the root's own text stays.
        assertSame(a, w.removeLine(0));
        assertSame(b, w.getLine(0));
        assertNull(w.removeLine(1));
        assertEquals(List.of(own.view, b.container), children(w.root.container));

        // title-bar buttons come before the close button and are found by id
        ViewComponents.ButtonComponent first = w.titleBar.createButton(25, 25, null);
        ViewComponents.ButtonComponent second = w.titleBar.createButton(25, 25, null);
        assertEquals(List.of(w.titleBar.textView, first.view, second.view, w.titleBar.closeButton.view), children(w.titleBar.contentView));
        assertSame(second, w.titleBar.find(second.id));
        // find searches only the buttons added to the bar, not its close button.
        assertNull(w.titleBar.find(w.titleBar.closeButton.id));
    }

    @Test
    public void aClickCallsTheLastFunctionSetOnThatViewInTheScriptThreadOrder() throws Exception {
        // b's second listener replaces its first. The expected log shows that clicks on the text
        // view add nothing to hits. The first log line joins getChild(1) === b (true) with
        // getChild(3), which is beyond the three views and prints null. After removeChild(0), b is
        // the first child. The script then returns, which ends the task.
        start("var w = new AutoView(), l = w.addLine();\n"
                + "var a = l.addImageView(IMG, 10, 10), b = l.addImageView(IMG, 10, 10), hits = [];\n"
                + "a.setOnClickListener(function () { hits.push('a'); });\n"
                + "b.setOnClickListener(function () { hits.push('b1'); });\n"
                + "b.setOnClickListener(function () { hits.push('b2'); });\n"
                + "l.addTextView('t').setOnClickListener(function () { hits.push('text'); });\n"
                + "var bar = w.getTitleBar();\n"
                + "bar.getCloseButton().setOnClickListener(function () { hits.push('close'); });\n"
                + "bar.addButton(IMG).setOnClickListener(function () { hits.push('bar'); });\n"
                + "console.log(String(l.getChild(1) === b) + l.getChild(3));\n"
                + "console.log('ready');\n"
                + "while (hits.length < 4) {}\n"
                + "console.log(hits.join());\n"
                + "l.removeChild(0);\n"
                + "console.log(l.getChild(0) === b);\n");
        pump(() -> logged("ready"));
        ViewComponents window = JSAutoView.views.get(0);
        ViewComponents.Line line = window.getLine(0);
        // Kept so it can be clicked again after the script has ended.
        View a = line.getChild(0).view;
        line.getChild(1).view.performClick();
        line.getChild(2).view.performClick();
        a.performClick();
        window.titleBar.closeButton.view.performClick();
        window.titleBar.buttons.get(0).view.performClick();
        // The script ends by itself after its last log; wait for the task's end and the window's
        // removal.
        pump(() -> finished.getCount() == 0 && JSAutoView.views.isEmpty());
        // Exactly these four lines were logged; nothing else reached the listener.
        assertEquals(List.of("truenull", "ready", "b2,a,close,bar", "true"), log);
        // removeChild(0) took the first view off the line
        assertEquals(2, line.slots.size());
        // after the script's end a click reaches nothing
        a.performClick();
        // Runs anything the late click posted; the log must still hold only four lines.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, log.size());
    }
}

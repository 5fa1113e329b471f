/*
 * Tests the rules by which trigger conditions match. Each test writes its items and conditions as
 * JSON with single quotes. conditions() shows the given screen and node tree on a TestDevice and
 * builds a task from that JSON, wired to the device's capture and accessibility service. It
 * returns the first trigger's condition items and keeps the task in the task field. holds()
 * evaluates one item against that kept task, so it always uses the task from the latest
 * conditions() call. Template images are cut from TestDevice.screen() and written into the task
 * directory as b.png.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.alrolin.editor.EditorScript;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import task.actions.ActionResult;
import task.actions.MatchActionBase;

/** The rules condition items match by, each on a screen (and node tree) the test gives. */
@RunWith(RobolectricTestRunner.class)
public class MatchingRulesTest {
    final TestDevice device = new TestDevice();

    /**
     * A task built from items (quotes written as '), its one trigger holding conditions, seeing
     * the screen and tree given.
     */
    List<ActionResult> conditions(String items, String conditions, Mat screen, AccessibilityNodeInfo root) throws Exception {
        // Shown first, so the capture and node tree the task reads are these.
        device.show(screen, root);
        EditorScript script = new EditorScript();
        script.setContext(device.context);
        // Every single quote becomes a double quote, so no value in items or conditions may itself
        // contain a quote.
        script.fromJson(("{'id':'rules'," + items + ",'scenes':[{'id':'s','triggers':[{'id':'t','conditions':[" + conditions + "]}]}]}").replace('\'', '"'));
        AETask task = new AETask();
        script.createTask(task, new AccessibilityDevice(device.context), true);
        // The directory where the tests write b.png, so image items find the file there.
        task.taskDir = device.taskDir("rules");
        ((AccessibilityDevice) task.screenCapturer).screenCapture = device.capture;
        ((AccessibilityDevice) task.screenCapturer).accessibilityService = device.service;
        // Kept for holds() and for tests that read or change the task directly.
        this.task = task;
        return ((SceneRunner) task.scenes.get(0)).triggers.get(0).options.items;
    }

    AETask task;

    boolean holds(ActionResult item) {
        // Match items first refresh their result from the current screen; other items just
        // execute.
        if (item instanceof MatchActionBase) ((MatchActionBase) item).update(task);
        return item.execute(task);
    }

    static String image(String extra) {
        // Image b is the 40x30 area at x 40, y 60, with similarity 0.9; extra is appended inside
        // the same object, so it can add fields.
        return "'images':[{'id':'b','name':'b','file':'b.png','rect':'40,60,40,30','sim':'0.9'" + extra + "}]";
    }

    @Test
    public void templateThresholdSearchRegionsAndScaling() throws Exception {
        Mat screen = TestDevice.screen();
        TestDevice.writeImage(new File(device.taskDir("rules"), "b.png"), screen.submat(new org.opencv.core.Rect(40, 60, 40, 30)));
        // With the same image, a (state 1) holds and b (state 2) fails. Region far (150, 200, 100,
        // 100) starts right of and below the button at 40..79 by 60..89, so c fails. Region edge
        // (-30, 40, 120, 60) runs off the left side but still covers x up to 89 and y 40..99, so d
        // holds.
        String conds = "{'type':1,'id':'a','state':1},{'type':1,'id':'b','state':2},"
                + "{'type':1,'id':'c','state':1,'search_id':'far'},{'type':1,'id':'d','state':1,'search_id':'edge'}";
        String vars = "'variables':[{'type':1,'id':'far','value':'150,200,100,100'},{'type':1,'id':'edge','value':'-30,40,120,60'}],";
        // Each condition gets image_id b inserted after its id.
        List<ActionResult> items = conditions(vars + image(""), conds.replace("'id':'a'", "'id':'a','image_id':'b'")
                .replace("'id':'b','state'", "'id':'b','image_id':'b','state'").replace("'id':'c'", "'id':'c','image_id':'b'").replace("'id':'d'", "'id':'d','image_id':'b'"), screen, null);
        assertTrue(holds(items.get(0)));
        assertFalse(holds(items.get(1)));
        assertFalse(holds(items.get(2)));
        assertTrue(holds(items.get(3)));

        // a changed button scores below the similarity
        Mat changed = TestDevice.screen();
        // The filled rectangle covers 50..69 by 68..81, inside the button area, so the template no
        // longer scores 0.9 there.
        Imgproc.rectangle(changed, new Point(50, 68), new Point(69, 81), new Scalar(0, 200, 0), -1);
        items = conditions(vars + image(""), "{'type':1,'id':'a','image_id':'b','state':1},{'type':1,'id':'b','image_id':'b','state':2}", changed, null);
        assertFalse(holds(items.get(0)));
        assertTrue(holds(items.get(1)));

        // an image cut on a 640x940 screen is scaled to this one before matching
        Mat big = new Mat();
        // The 40x30 cut is doubled to 80x60, as if taken on the 640-wide screen given in
        // screen_info; scaled to this screen, it and its rect 80,120,80,60 shrink back to the
        // original size.
        Imgproc.resize(screen.submat(new org.opencv.core.Rect(40, 60, 40, 30)), big, new Size(80, 60));
        TestDevice.writeImage(new File(device.taskDir("rules"), "b.png"), big);
        items = conditions(image(",'rect':'80,120,80,60','scale_mode':1,'orientation':2,'screen_info':{'width':640,'height':940,'density':320}")
                .replace("'rect':'40,60,40,30',", ""), "{'type':1,'id':'a','image_id':'b','state':1}", screen, null);
        assertTrue(holds(items.get(0)));
    }

    @Test
    public void colourCountsWithinTheToleranceAndNoticesChange() throws Exception {
        Mat screen = TestDevice.screen();
        // a blue close to pure blue: 25 off in blue, 20 in green and red
        Imgproc.rectangle(screen, new Point(200, 60), new Point(229, 89), new Scalar(230, 20, 20), -1);
        String items = "'variables':[{'type':1,'id':'area','value':'190,50,50,50'},{'type':1,'id':'n','value':'800'}],"
                + "'colors':[{'id':'loose','sim':'0.9','color':-16776961},{'id':'tight','sim':'0.95','color':-16776961}]";
        // With loose, the 900 pixels count and exceed n = 800, so a holds. With tight, they fall
        // outside the tolerance, so b (state 256) fails and c (state 512) holds.
        String conds = "{'type':7,'id':'a','search_id':'area','color_id':'loose','state':256,'count_id':'n'},"
                + "{'type':7,'id':'b','search_id':'area','color_id':'tight','state':256,'count_id':'n'},"
                + "{'type':7,'id':'c','search_id':'area','color_id':'tight','state':512,'count_id':'n'},"
                + "{'type':7,'id':'d','search_id':'area','color_id':'loose','state':4,'count_id':'n'}";
        List<ActionResult> list = conditions(items, conds, screen, null);
        assertTrue(holds(list.get(0)));
        assertFalse(holds(list.get(1)));
        assertTrue(holds(list.get(2)));
        // the first count is a change from nothing; the same count again is no change
        assertTrue(holds(list.get(3)));
        // A new loop count makes state 4 compare this count with the last one, which is the same
        // 900.
        task.loopCount++;
        assertFalse(holds(list.get(3)));
    }

    @Test
    public void ocrTextMatchesByItsOperatorInsideItsRegion() throws Exception {
        // The conditions show that state 0 needs a whole text: STAR fails where START holds. State
        // 4 accepts TAR as a part. START is not found in the top region.
        String items = "'variables':[{'type':1,'id':'area','value':'20,280,280,100'},{'type':1,'id':'top','value':'0,0,320,200'},"
                + "{'type':1,'id':'w1','value':'STAR'},{'type':1,'id':'w2','value':'TAR'},{'type':1,'id':'w3','value':'START'}]";
        String conds = "{'type':6,'id':'a','state':1,'text_info':{'search_id':'area','state':0,'text_id':'w1','filter_sim':0}},"
                + "{'type':6,'id':'b','state':1,'text_info':{'search_id':'area','state':4,'text_id':'w2','filter_sim':0}},"
                + "{'type':6,'id':'c','state':1,'text_info':{'search_id':'area','state':0,'text_id':'w3','filter_sim':0}},"
                + "{'type':6,'id':'d','state':1,'text_info':{'search_id':'top','state':0,'text_id':'w3','filter_sim':0}}";
        List<ActionResult> list = conditions(items, conds, TestDevice.screen(), null);
        assertFalse(holds(list.get(0)));
        assertTrue(holds(list.get(1)));
        assertTrue(holds(list.get(2)));
        assertFalse(holds(list.get(3)));
    }

    @Test
    public void searchRegionsWhollyLeftOfOrAboveTheFrameMatchNothing() throws Exception {
        Mat screen = TestDevice.screen();
        TestDevice.writeImage(new File(device.taskDir("rules"), "b.png"), screen.submat(new org.opencv.core.Rect(40, 60, 40, 30)));
        // Region left spans x -300..-21 and region above spans y -200..-51, so neither overlaps
        // the frame.
        String items = "'variables':[{'type':1,'id':'left','value':'-300,40,280,100'},{'type':1,'id':'above','value':'20,-200,280,150'},"
                + "{'type':1,'id':'w','value':'START'}]," + image("");
        String conds = "{'type':1,'id':'a','image_id':'b','state':1,'search_id':'left'},"
                + "{'type':6,'id':'b','state':1,'text_info':{'search_id':'above','state':0,'text_id':'w','filter_sim':0}}";
        List<ActionResult> list = conditions(items, conds, screen, null);
        assertFalse(holds(list.get(0)));
        assertFalse(holds(list.get(1)));
    }

    @Test
    public void nodeSelectorsPickByIdTextClassParentAndRegion() throws Exception {
        // OK sits directly under root; Cancel and More sit under bar, which is itself under root.
        AccessibilityNodeInfo root = TestDevice.node("app:id/root", "android.widget.FrameLayout", null, new Rect(0, 0, 320, 470));
        TestDevice.add(root, TestDevice.node("app:id/ok", "android.widget.Button", "OK", new Rect(100, 400, 220, 440)));
        AccessibilityNodeInfo bar = TestDevice.add(root, TestDevice.node("app:id/bar", "android.widget.LinearLayout", null, new Rect(0, 0, 320, 60)));
        TestDevice.add(bar, TestDevice.node("app:id/cancel", "android.widget.Button", "Cancel", new Rect(10, 10, 90, 50)));
        TestDevice.add(bar, TestDevice.node("app:id/more", "android.widget.Button", "More", new Rect(100, 10, 190, 50)));
        String items = "'variables':[{'type':1,'id':'top','value':'0,0,320,100'},{'type':1,'id':'one','value':'1'}]";
        // '/^Can/' matches Cancel, while the plain 'Can' matches no node's text. OK lies at y
        // 400..440, outside top (0..100), so d fails. bar has two Button children and root has one
        // (OK), so with count 1 and mode 2, e holds and f does not.
        String conds = "{'type':10,'id':'a','node_info':{'id':'app:id/ok'}},"
                + "{'type':10,'id':'b','node_info':{'text':'/^Can/'}},"
                + "{'type':10,'id':'c','node_info':{'text':'Can'}},"
                + "{'type':10,'id':'d','node_info':{'id':'app:id/ok'},'search_id':'top'},"
                + "{'type':10,'id':'e','node_info':{'class_name':'android.widget.Button','parent':{'id':'app:id/bar'}},'count_id':'one','mode':2},"
                + "{'type':10,'id':'f','node_info':{'class_name':'android.widget.Button','parent':{'id':'app:id/root'}},'count_id':'one','mode':2}";
        // Adds state 1 to every condition before its node_info.
        List<ActionResult> list = conditions(items, conds.replace("'node_info'", "'state':1,'node_info'"), TestDevice.screen(), root);
        assertTrue(holds(list.get(0)));
        assertTrue(holds(list.get(1)));
        assertFalse(holds(list.get(2)));
        assertFalse(holds(list.get(3)));
        assertTrue(holds(list.get(4)));
        assertFalse(holds(list.get(5)));
    }

    /**
     * A time-window variable starting at the time of day of start, formatted to whole seconds, and
     * lasting the given minutes.
     */
    static String alarm(String id, long start, double minutes) {
        return "{'type':4,'id':'" + id + "','name':'" + id + "','time_of_day':'" + new SimpleDateFormat("HH:mm:ss").format(new Date(start))
                + "','timeout':" + minutes + "}";
    }

    @Test
    public void aTimeWindowHoldsFromItsStartForItsLengthAcrossMidnightAndFiresOnce() throws Exception {
        long now = System.currentTimeMillis();
        // open began a minute ago and lasts 5 minutes, so it is open; later begins in an hour, so
        // it is not.
        String items = "'variables':[" + alarm("open", now - 60000, 5) + "," + alarm("later", now + 3600000, 30) + ","
                + alarm("overnight", now + 3600000, 23.5 * 60) + "]";
        String conds = "{'type':4,'id':'a','variable_id':'open'},{'type':4,'id':'b','variable_id':'later'},{'type':4,'id':'c','variable_id':'overnight'}";
        List<ActionResult> list = conditions(items, conds, TestDevice.screen(), null);
        assertTrue(holds(list.get(0)));
        assertFalse(holds(list.get(1)));
        // started yesterday at this hour plus one, 23.5 hours long: still open now
        assertTrue(holds(list.get(2)));
        // one window fires once
        assertFalse(holds(list.get(0)));
    }

    @Test
    public void aTimeWindowRestartedWhileOpenExpiresWhenItEnds() throws Exception {
        // Cut to whole seconds, since the HH:mm:ss start drops milliseconds.
        long start = System.currentTimeMillis() / 1000 * 1000;
        // 0.02 minutes is 1.2 seconds, so the window ends 1200 ms after start.
        List<ActionResult> list = conditions("'variables':[" + alarm("w", start, 0.02) + "]", "{'type':4,'id':'a','variable_id':'w'}",
                TestDevice.screen(), null);
        // The reset happens while the window is open; the sleep then passes its end by about 100
        // ms before the state is read.
        task.getVariable("w").reset(task);
        Thread.sleep(Math.max(0, start + 1300 - System.currentTimeMillis()));
        assertEquals(3, list.get(0).toJson().getInt("state"));
    }

    @Test
    public void aTimerIsDueAfterItsDelayThenEachPeriodOrOnceWithoutOne() throws Exception {
        // every is due at once and again after each 0.2; once is due a single time; off starts
        // closed.
        String items = "'variables':[{'type':3,'id':'every','delay':0,'period':0.2},{'type':3,'id':'once','delay':0,'period':0},"
                + "{'type':3,'id':'off','delay':0,'period':0,'default_close':true}]";
        List<ActionResult> list = conditions(items, "{'type':3,'id':'a','variable_id':'every'},{'type':3,'id':'b','variable_id':'once'},"
                + "{'type':3,'id':'c','variable_id':'off'}", TestDevice.screen(), null);
        assertTrue(holds(list.get(0)));
        assertFalse(holds(list.get(0)));
        assertTrue(holds(list.get(1)));
        assertFalse(holds(list.get(2)));
        // 250 ms is more than the 0.2 period, so every is due again while once stays spent.
        Thread.sleep(250);
        assertTrue(holds(list.get(0)));
        assertFalse(holds(list.get(1)));
        // starting a closed timer (modify action 5) makes it run
        task.getVariable("off").reset(task);
        assertTrue(holds(list.get(2)));
    }

    @Test
    public void itemsCombineLeftToRightByTheirRelations() throws Exception {
        String items = "'variables':[{'type':1,'id':'x','value':'5'}]";
        String yes = "'variable_id':'x','compare_value':'5','state':0}";
        String no = "'variable_id':'x','compare_value':'4','state':0}";
        // Relation 2 joins by or and relation 1 by and. g1 is no or yes, so true; g2 is yes and
        // no, so false.
        String conds = "{'type':5,'id':'g1','conditions':[{'type':2,'id':'a','relation':1," + no + ",{'type':2,'id':'b','relation':2," + yes + "]},"
                + "{'type':5,'id':'g2','relation':1,'conditions':[{'type':2,'id':'c','relation':1," + yes + ",{'type':2,'id':'d','relation':1," + no + "]},"
                + "{'type':2,'id':'e','relation':2," + yes;
        conditions(items, conds, TestDevice.screen(), null);
        // Reads the options of the trigger that conditions() just built.
        config.ActionOptions options = ((SceneRunner) task.scenes.get(0)).triggers.get(0).options;
        List<ActionResult> list = options.items;
        // no or yes; yes and no; then "or yes" makes the whole hold
        assertTrue(holds(list.get(0)));
        assertFalse(holds(list.get(1)));
        assertTrue(options.check(task, false));
        // Each group counts as one item, so the top level holds g1, g2 and e.
        assertEquals(3, list.size());
    }
}

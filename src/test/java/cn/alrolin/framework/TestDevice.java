/*
 * Lets engine tests run a task against a fake device in Robolectric. A test's OpenCV image is
 * turned into an Android Image and handed to the screen capture, and an accessibility node tree is
 * set as the active window's root. start builds a task from editor JSON and wires it to that
 * capture and the accessibility service. It then runs the task with a callback that records the
 * stop code and releases a latch, and awaitFinish waits on that latch. The static helpers build
 * the test screen, node trees, task folders and image files.
 */
package cn.alrolin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.Image;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.alrolin.automationlib.AppStorage;
import cn.alrolin.automationlib.ScriptRecorder;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device for engine tests: the test's screen image enters where the screen capture receives
 * images, gestures are read where the accessibility service dispatches them.
 */
public final class TestDevice {
    /**
     * The Robolectric application, shared by the capture, the task's storage paths and the
     * recorder.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * setupService creates the service and takes it through its startup callbacks; start reads the
     * static AlroLinAccessibilityService.instance and not this field.
     */
    final AlroLinAccessibilityService service = Robolectric.setupService(AlroLinAccessibilityService.class);
    final ScreenCapture capture = new ScreenCapture(context, new Intent());
    /**
     * Count 1: only the first stop of a task releases waiters.
     */
    final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Integer.MIN_VALUE means the task callback has not run yet.
     */
    int stopCode = Integer.MIN_VALUE;

    /** One RGBA_8888 screen image, as the capture's image reader delivers it. */
    public static Image image(Mat bgr) {
        Mat rgba = new Mat();
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        // Four bytes per pixel, since RGBA has four 8-bit channels; the 320 by 470 test screen
        // gives 150400 pixels and so 601600 bytes.
        byte[] bytes = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, bytes);
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        final int w = rgba.cols(), h = rgba.rows();
        return new Image() {
            // Timestamp, transform and scaling mode are constants, and close does nothing, so the
            // same Image can be handed over more than once.
            public int getFormat() { return 1; }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public void close() { }
            // One plane, rows packed with no padding (row stride is width times the 4-byte pixel
            // stride). Every call returns the same ByteBuffer, so its position is shared by all
            // readers.
            public Plane[] getPlanes() {
                return new Plane[]{new Plane() {
                    public int getRowStride() { return w * 4; }
                    public int getPixelStride() { return 4; }
                    public ByteBuffer getBuffer() { return buffer; }
                }};
            }
        };
    }

    /** The test screen: a button image, a blue patch and the word START on grey. */
    public static Mat screen() {
        // Mat takes rows first, so the screen is 320 pixels wide and 470 tall; Scalars are in BGR
        // order, so 230 in every channel is light grey.
        Mat m = new Mat(470, 320, CvType.CV_8UC3, new Scalar(230, 230, 230));
        // Button: a filled red box from (40,60) to (79,89), with a white inner box and a black
        // diagonal 2 pixels thick drawn over it.
        Imgproc.rectangle(m, new Point(40, 60), new Point(79, 89), new Scalar(0, 0, 220), -1);
        Imgproc.rectangle(m, new Point(50, 68), new Point(69, 81), new Scalar(255, 255, 255), -1);
        Imgproc.line(m, new Point(40, 60), new Point(79, 89), new Scalar(0, 0, 0), 2);
        // Blue patch, filled and 30 by 30 pixels, from (200,60) to (229,89).
        Imgproc.rectangle(m, new Point(200, 60), new Point(229, 89), new Scalar(255, 0, 0), -1);
        // The text baseline starts at (40,340), far below the button and the patch.
        Imgproc.putText(m, "START", new Point(40, 340), Imgproc.FONT_HERSHEY_SIMPLEX, 1.5, new Scalar(0, 0, 0), 3);
        return m;
    }

    /**
     * Every node gets the same package name, so all test trees look like one app.
     */
    static AccessibilityNodeInfo node(String id, String cls, String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setClassName(cls);
        node.setText(text);
        node.setPackageName("com.app");
        node.setBoundsInScreen(bounds);
        return node;
    }

    /**
     * Returns the child rather than the parent, so calls can nest to build deeper trees.
     */
    static AccessibilityNodeInfo add(AccessibilityNodeInfo parent, AccessibilityNodeInfo child) {
        shadowOf(parent).addChild(child);
        return child;
    }

    /** The screen shows image and, in the active window, the tree under root. */
    void show(Mat image, AccessibilityNodeInfo root) {
        // The image reaches the capture first; the node tree then becomes the active window's
        // root.
        capture.onImage(image(image));
        shadowOf(service).setRootInActiveWindow(root);
    }

    /**
     * Each task gets its own folder, named after the task, under the package's external folder.
     */
    File taskDir(String name) {
        return new File(AppStorage.packageExternalDir(context), name);
    }

    /** Starts a task file the way TaskService.startLocalTask does. */
    AETask start(String json, String name, Map<String, String> configs, long timeoutMs) throws Exception {
        // setUseEmptyVariable is set before fromJson parses the JSON, and cleared only after the
        // local store exists and just before createTask.
        EditorScript script = new EditorScript();
        script.setUseEmptyVariable(true);
        script.setContext(context);
        script.fromJson(json);
        script.setName(name);
        // The gesture executor reads the screen from this fixture's capture, so the task sees
        // exactly what show last delivered.
        AccessibilityDevice gestExec = new AccessibilityDevice(context);
        gestExec.screenCapture = capture;
        gestExec.inputType = script.getInputType();
        gestExec.accessibilityService = AlroLinAccessibilityService.instance;
        // Task variables persist under local_data and are kept apart by script id.
        LocalVariableStore vs = new LocalVariableStore(new File(AppStorage.packageExternalDir(context), "local_data"), script.getId());
        AETask task = new AETask();
        task.localStore = vs;
        script.clearEmptyVariable();
        // The task's fields below are set after createTask and before start, so start sees them
        // all.
        script.createTask(task, gestExec, true);
        task.taskName = name;
        task.filesDir = new File(context.getFilesDir(), "yolo");
        task.taskDir = taskDir(name);
        task.useJsScript = script.isPureCode();
        task.sceneListener = new ScriptRecorder(context, "uid");
        // Runs with the task id and stop code; it records the code, then releases awaitFinish.
        task.callback = (taskId, code) -> {
            stopCode = code;
            finished.countDown();
        };
        // The timeout is applied by task.start, so it must be set beforehand.
        task.timeoutMs = timeoutMs;
        task.start(configs);
        return task;
    }

    /**
     * Returns false if the task has not stopped within 60 seconds.
     */
    boolean awaitFinish() throws InterruptedException {
        return finished.await(60, TimeUnit.SECONDS);
    }

    static String read(File file) {
        return IoUtils.readText(file);
    }

    static void writeImage(File file, Mat image) {
        // Parent folders are created first, since imwrite does not create them; OpenCV picks the
        // file format from the file extension.
        file.getParentFile().mkdirs();
        Imgcodecs.imwrite(file.getAbsolutePath(), image);
    }
}

/*
 * Runs one automation task on a worker thread in one of two modes chosen by useJsScript.
 * CaptureLoop repeatedly captures a screen frame and runs scene checks on it. ScriptRunner
 * executes QuickJS bytecode with the task's variables set as script globals. Per-frame data (the
 * OpenCV Mat, a derived Bitmap, detection boxes and the accessibility node wrapper) is built
 * lazily and reset at the start of each frame. start sets the state to running and launches the
 * worker; stop or a timeout ends it. Both modes then save the local store, unload the detection
 * model, release native resources and report the stop code through TaskCallback.
 */
package cn.alrolin.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import logging.AppLogger;

import cn.alrolin.editor.ScreenInfo;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ColorMatcher;
import cn.alrolin.framework.base.ImageMatcher;
import cn.alrolin.framework.base.NodeWrapper;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.ncnn.Box;
import cn.alrolin.ltlibrary.ncnn.YOLOv4;

import com.genymobile.scrcpy.wrappers.Device;
import com.quickjs.JSContext;
import com.quickjs.QuickJS;

import rpc.RpcClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AETask implements ScriptEnvironment.KeyValueStore {

    static {
        // Loads the OpenCV native library when the class is first initialised, before any Mat is
        // made.
        System.loadLibrary("opencv_java3");
    }

    //全局递增 生成id
    public static int nextTaskId = 0;

    //task自动创建时 全局创建id
    public int taskId = 0;

    public JSContext scriptContext;
    public byte[] scriptBytes;
    public Context context;
    public File taskDir;
    public File filesDir;
    public JsThread scriptThread;
    /**
     * JS contexts keyed by function name, filled on the JsThread and read by getJsFunction;
     * release closes every context in it.
     */
    public Map<String, JSContext> functionCache;
    public String modelFolder;
    /**
     * The current capture; captureFrame releases the previous Mat before storing a new one.
     */
    public Mat frame;

    public AccessibilityNodeInfo rootNode;
    public String clientVersion;
    /**
     * -1 means no limit. The two modes treat 0 differently: CaptureLoop tests timeoutMs >= 0, so 0
     * ends it after the first pass, while ScriptRunner arms its timer only when timeoutMs > 0, so
     * 0 leaves the script unlimited.
     */
    public long timeoutMs = -1;
    public FloatingDot feedbackDot;
    public HashMap extras;
    public RpcClient tracker;
    public Device device;
    public AutomationController screenCapturer;
    public ScreenInfo screenInfo;

    public NodeWrapper nodeWrapper;
    public boolean frameProcessed;
    public SceneListener sceneListener;
    public LocalVariableStore localStore;
    public String taskName;
    public TaskCallback callback;
    public QuickJS quickJs;
    /**
     * Incremented once per completed CaptureLoop pass; a pass whose capture fails does not count.
     */
    public int loopCount;

    public final RegionOcrDetector ocrDetector;

    /**
     * Read by the worker threads on every loop check; stop changes it under lock.
     */
    public int state = STATE_IDLE;

    /**
     * Every variable goes into the id map, but only labelled ones go into the name map. A later
     * variable with the same label replaces the earlier one there.
     */
    public void addVariable(AEVariable variable) {
        variablesById.put(variable.key, variable);
        if (!TextUtils.isEmpty(variable.label)) {
            variablesByName.put(variable.label, variable);
        }
    }

    /**
     * Requires start to have run, since workerThread and, in script mode, scriptRunner are set
     * there. Cancelling the timer and interrupting the QuickJS context makes running bytecode stop
     * with an interrupted error. Interrupting the worker thread then breaks it out of its frame
     * sleep or pause wait.
     */
    public final void stop(int code){
        this.stopCode = code;
        screenCapturer.stop();
        if (this.useJsScript) {
            ScriptRunner runner = this.scriptRunner;
            if (runner.timer != null) {
                runner.timer.cancel();
            }
            JSContext context = this.scriptContext;
            // The context exists only once ScriptRunner has started the script.
            if (context != null) {
                QuickJS runtime = context.quickJS;
                // The next bytecode step fails with a message containing "InternalError:
                // interrupted", which ScriptRunner reports as event 3.
                runtime.quickJSNative._setInterrupt(runtime.runtimePtr, context.contextPtr);
            }
        }
        // A pause wait woken by this interrupt re-checks state, finds it idle and leaves the loop.
        synchronized (this.lock){
            this.state = STATE_IDLE;
            this.workerThread.interrupt();
        }
    }


    @Override
    public final void setValue(String key, String value) {
        // Looks the variable up by label, not by id; unknown labels are ignored here and give null
        // in getValue.
        AEVariable variable = (AEVariable) variablesByName.get(key);
        if (variable != null) {
            variable.setValue(this, value);
        }
    }

    @Override
    public final String getValue(String key) {
        AEVariable variable = (AEVariable) variablesByName.get(key);
        if (variable != null) {
            return variable.getValue();
        }
        return null;
    }

    /**
     * Returns -1 both before classes.txt has been read and when the label is not in it.
     */
    public final int indexOfLabel(String label) {
        if (this.labels == null) {
            return -1;
        }
        if (!this.labels.contains(label)) {
            return -1;
        }
        return this.labels.indexOf(label);
    }

    /**
     * Both maps are filled only through addVariable: the name map by label and the id map by key.
     */
    public final HashMap variablesByName = new HashMap();
    public final HashMap variablesById = new HashMap();

    /**
     * Holds SceneRunner objects; CaptureLoop scans them in list order.
     */
    public final ArrayList scenes = new ArrayList();
    public final ArrayList<ImageMatcher> images = new ArrayList<>();
    public final ArrayList<ColorMatcher> colors = new ArrayList<>();

    public HashMap cacheMap;
    /**
     * Milliseconds slept after each frame's scene pass.
     */
    public int frameDelay = 30;
    public int searchMargin;
    public boolean useJsScript = false;
    public boolean finished;
    public boolean enabled = true;
    public int stopCode;
    public Thread workerThread;
    /**
     * When true, each frame fetches a fresh root node. When false, rootNode keeps its earlier
     * value, and getNodeWrapper fetches one only while it is null.
     */
    public boolean refreshNodes = true;

    /**
     * Monitor shared by stop and the pause wait in CaptureLoop.
     */
    public final Object lock = new Object();
    public HashMap jsPlugins = new HashMap();
    public int triggerMode;
    public boolean isFeedback;

    public AETask() {
        cacheMap = new HashMap();
        this.finished = false;
        // Each constructed task takes the current counter value and advances it, so task ids count
        // up from 0.
        taskId = nextTaskId++;

        ocrDetector = new RegionOcrDetector();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    private static final int STATE_PAUSE = 2;

    /**
     * True while running and also while paused.
     */
    public final boolean isRunning() {
        return this.state != STATE_IDLE;
    }

    /**
     * Returns false for a null or empty capture, so callers retry; a failed capture may still
     * leave an empty Mat in frame.
     */
    public final boolean captureFrame() throws InterruptedException {
        if (this.frame != null) {
            frame.release();
        }
        this.frame = this.screenCapturer.captureMat();
        return this.frame != null && !this.frame.empty();
    }

    public Bitmap bitmap;

    /**
     * Built once per frame and cached. CaptureLoop clears it at each new frame. The BGR Mat is
     * converted to RGB before being copied into an ARGB_8888 bitmap.
     */
    public final Bitmap getBitmap() {
        if (this.bitmap == null) {
            Mat srcMat = this.getFrame();
            Mat rgba = new Mat();
            Imgproc.cvtColor(srcMat, rgba, Imgproc.COLOR_BGR2RGB);
            this.bitmap = Bitmap.createBitmap(rgba.width(), rgba.height(),
                    Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(rgba, this.bitmap);
            rgba.release();
        }
        return this.bitmap;
    }

    public Box[] detections;
    public boolean detectionsValid = false;
    public List<String> labels;

    /**
     * Runs the model at most once per frame; later calls return the cached boxes until
     * detectionsValid is reset.
     */
    public final Box[] getDetections() {
        if (!this.detectionsValid) {
            this.detections = YOLOv4.detect(this.getBitmap(), 0.3f, 0.7f);
            this.detectionsValid = true;
        }
        return this.detections;
    }

    /**
     * Returns the first colour matcher with the given id, or null.
     */
    public final ColorMatcher findColorById(String id) {
        for (ColorMatcher color : colors) {
            if (color.id.equals(id)) {
                return color;
            }
        }
        return null;
    }

    /**
     * Matches on the image's id, while findImageByName matches on its name.
     */
    public final ImageMatcher findImageById(String id) {
        for (ImageMatcher image : images) {
            if (image.id.equals(id)) {
                return image;
            }
        }
        return null;
    }

    public final ImageMatcher findImageByName(String name) {
        if (images == null) {
            return null;
        }
        for (ImageMatcher image : images) {
            if (image.name.equals(name)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Blocks until a capture succeeds, polling every 50 ms. If interrupted it returns whatever
     * frame holds at that point, which may be null.
     */
    public final Mat getFrame() {
        if (this.frame == null) {
            try {
                for (; !captureFrame(); Thread.sleep(50)) {
                    AppLogger.log("get mat waiting....");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.frame;
    }

    /**
     * The wrapper is built lazily from rootNode and stays null while no root node can be had.
     */
    public final NodeWrapper getNodeWrapper() {
        if (this.rootNode == null) {
            this.rootNode = this.screenCapturer.getRootNode();
        }
        if (this.nodeWrapper == null) {
            if (this.rootNode != null) {
                this.nodeWrapper = new NodeWrapper(this.rootNode);
            }
        }
        return this.nodeWrapper;
    }

    public final AEVariable getVariable(String key) {
        return (AEVariable) variablesById.get(key);
    }

    public final class CaptureLoop implements Runnable {

        @Override
        public final void run() {
            startTime = System.currentTimeMillis();
            finished = false;
            // Prepares a Looper so code running on this worker thread can create Handlers.
            Looper.prepare();
            AETask.this.sceneListener.onTaskStarted(AETask.this);

            if (!TextUtils.isEmpty(modelFolder)) {
                File modelDir = new File(filesDir, modelFolder);
                File modelBin = new File(modelDir, "model.bin");
                File modelParam = new File(modelDir, "model.param");
                File classesFile = new File(modelDir, "classes.txt");

                // Labels are read whenever a model folder is set, but the model is loaded only
                // when all three files exist.
                labels = IoUtils.readLines(classesFile);

                if (modelBin.exists() && modelParam.exists() && classesFile.exists()) {
                    YOLOv4.init(modelParam.getAbsolutePath(), modelBin.getAbsolutePath());
                }
            }

            SceneRunner currentScene = null;

            while (state != STATE_IDLE) {
                try {
                    if (!captureFrame()) {
                        AppLogger.log("error capture screen info null....");
                        // A failed capture jumps straight to the next iteration and skips the
                        // frame delay, the pause check and the timeout check.
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                // Clears the lazy per-frame caches so getters recompute for the new frame.
                bitmap = null;
                nodeWrapper = null;
                detectionsValid = false;
                frameProcessed = false;

                if (refreshNodes) {
                    rootNode = screenCapturer.getRootNode();
                }
                try {
                    // The scene that passed last time is retried first. Only when it fails are all
                    // scenes scanned in order, and the first that passes becomes current.
                    SceneRunner failedScene = null;
                    if (currentScene != null) {
                        currentScene.run(AETask.this);
                        if (!currentScene.passed) {
                            failedScene = currentScene;
                            currentScene = null;
                        }
                    }

                    // 上次通过的场景不再通过时，按顺序找到第一个通过的场景
                    if (currentScene == null) {
                        // Worked case: scenes A, B, C with B current. If B fails, A runs next and
                        // then C, with B skipped. If A passes, A becomes current and C does not
                        // run in this frame.
                        Iterator iterator = scenes.iterator();
                        while (iterator.hasNext()) {
                            SceneRunner scene = (SceneRunner) iterator.next();
                            // The scene that just failed has already run in this frame.
                            if (scene == failedScene) continue;
                            scene.run(AETask.this);
                            if (scene.passed) {
                                currentScene = scene;
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    // An interrupt from pause goes on to the pause wait below, so no further scene
                    // pass runs once a pause is asked for.
                    e.printStackTrace();
                }
                synchronized (lock) {
                    while (state == STATE_PAUSE) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ++loopCount;
                // Worked case: with timeoutMs 5000, the first loop end at least 5000 ms after
                // startTime sets state idle and stopCode -1, and the loop exits.
                if (timeoutMs >= 0 && (System.currentTimeMillis() - startTime) >= timeoutMs) {
                    state = STATE_IDLE;
                    stopCode = -1;
                }
            }
            // Teardown order: save the store, unload the model, free resources, then report.
            // finished is set last, after the callback has run.
            if (localStore != null) {
                localStore.save();
            }
            if (!TextUtils.isEmpty(modelFolder)) {
                YOLOv4.uninit();
            }
            release();
            state = STATE_IDLE;
            sceneListener.onTaskStopped();
            callback.onFinished(taskId, stopCode);
            finished = true;

        }

        public long startTime;
    }

    /**
     * Frees the frame, every template and cached match image, the JS contexts and runtime, and
     * stops the JsThread looper.
     */
    public final void release() {
        if (frame != null) {
            frame.release();
        }
        for (ImageMatcher image : images) {
            if (image.template != null) {
                image.template.release();
            }
            if (image.cache != null) {
                Iterator entries = image.cache.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<?, TemplateMatch> entry = (Map.Entry) entries.next();
                    TemplateMatch cacheInfo = entry.getValue();
                    if (cacheInfo != null && cacheInfo.image != null) {
                        cacheInfo.image.release();
                    }
                }
                // The cache is cleared after its images are released, so no entry is left holding
                // a freed Mat.
                image.cache.clear();
            }
        }
        if (scriptContext != null) {
            scriptContext.close();
        }
        if (functionCache != null) {
            for (JSContext cache : functionCache.values()) {
                cache.close();
            }
        }
        if (quickJs != null) {
            quickJs.close();
        }
        if(scriptThread != null){
            scriptThread.handler.getLooper().quit();
        }
    }

    public interface TaskCallback {

        void onFinished(int taskId, int stopCode);
    }

    /**
     * Parameters are keyed by variable id and change only locked variables, by setting their
     * default value; unknown ids are ignored.
     */
    public final void start(Map<String, String> parameters) {

        if (parameters != null) {
            Iterator iterator = parameters.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> parameter = (Map.Entry) iterator.next();
                AEVariable variable = getVariable(parameter.getKey());
                if (variable != null && variable.locked) {
                    variable.setDefaultValue(parameter.getValue());
                }
            }
        }

        screenCapturer.start();
        // With the "feedback" setting, each tap shows a dot where it lands.
        if (isFeedback && context != null && feedbackDot == null) {
            feedbackDot = new FloatingDot(context);
        }

        // State is set before the thread starts, so the worker's first loop check sees the task
        // running.
        this.state = STATE_RUN;
        Thread thread;
        if(this.useJsScript){
            // ScriptRunner is built on the calling thread, so its timeout timer counts from start,
            // not from when the worker begins.
            this.scriptRunner = new ScriptRunner();
            thread = new Thread(scriptRunner);
        }else {
            thread = new Thread(new CaptureLoop());
        }
        this.workerThread = thread;
        thread.start();
    }

    public ScriptRunner scriptRunner;

    public final class ScriptRunner implements Runnable {
        public String errorMessage;
        public Timer timer;
        public QuickJS quickJs;
        public String result;

        public ScriptRunner() {
            // When the timer fires it sets stopCode -1 and interrupts the script context if one
            // exists.
            if (timeoutMs > 0) {
                this.timer = new Timer();
                this.timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        stopCode = -1;
                        JSContext context = AETask.this.scriptContext;
                        if (context != null) {
                            QuickJS runtime = context.quickJS;
                            runtime.quickJSNative._setInterrupt(runtime.runtimePtr, context.contextPtr);
                        }
                    }
                }, timeoutMs);
            }
        }

        @Override
        public final void run() {
            AETask task = AETask.this;
            finished = false;
            Looper.prepare();
            if (sceneListener != null) {
                sceneListener.onTaskStarted(task);
            }

            if (!TextUtils.isEmpty(task.modelFolder)) {
                File modelDir = new File(task.filesDir, task.modelFolder);
                File modelBin = new File(modelDir, "model.bin");
                File modelParam = new File(modelDir, "model.param");
                File classesFile = new File(modelDir, "classes.txt");

                task.labels = IoUtils.readLines(classesFile);

                if (modelBin.exists() && modelParam.exists() && classesFile.exists()) {
                    YOLOv4.init(modelParam.getAbsolutePath(), modelBin.getAbsolutePath());
                }
            }

            // A new runtime is made for each run, with the interrupt handler installed so that
            // _setInterrupt can abort running bytecode.
            quickJs = QuickJS.createRuntime();
            quickJs.quickJSNative._setInterruptHandler(quickJs.runtimePtr);
            task.scriptContext = ScriptEnvironment.createContext(task, context, quickJs);
            // A stop that came before the context existed could not interrupt it, so it is
            // applied here.
            if (state == STATE_IDLE) {
                quickJs.quickJSNative._setInterrupt(quickJs.runtimePtr, task.scriptContext.contextPtr);
            }
            // store is a static field shared by all tasks, so it points at whichever script task
            // reached this line last.
            ScriptEnvironment.store = task;

            // Labelled variables whose label passes IoUtils.isValidName become script globals.
            // Values that IoUtils.isNumber accepts become a Double if they contain a dot and a
            // Long otherwise. Labels starting with "S" always stay strings. Example: count with
            // "12" gives 12L, rate with "1.5" gives 1.5, and S1 with "7" gives the string "7".
            Collection variables = task.variablesById.values();
            if (variables != null) {
                Iterator variableItem = variables.iterator();
                while (variableItem.hasNext()) {
                    AEVariable variable = (AEVariable) variableItem.next();
                    boolean success = true;
                    if (!TextUtils.isEmpty(variable.label)
                            && IoUtils.isValidName(variable.label)) {
                        String value = variable.getValue();
                        if (value == null || !IoUtils.isNumber(value)
                                || variable.label.startsWith("S")) {
                            success = false;
                        }

                        if (success) {
                            try {
                                if (value.contains(".")) {
                                    task.scriptContext.set(variable.label, Double.parseDouble(value));
                                } else {
                                    task.scriptContext.set(variable.label, Long.parseLong(value));
                                }
                            } catch (Exception e) {
                                // If parsing throws, for example a digit string too long for a
                                // long, the value falls back to a string global.
                                success = false;
                            }
                        }

                        if (!success) {
                            task.scriptContext.set(variable.label, value);
                        }
                    }
                }
            }

            try {
                this.result = task.scriptContext.executeBytecode(task.scriptBytes.length,
                        task.scriptBytes);
            } catch (ClassCastException e) {
                // A ClassCastException leaves errorMessage null, so no error event is sent for it.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                this.errorMessage = e.getMessage();
            } finally {
                // The timeout no longer applies once the script has ended.
                if (this.timer != null) {
                    this.timer.cancel();
                }
                // The context and runtime are closed here whether the script ended normally,
                // failed or was interrupted.
                task.scriptContext.close();
                quickJs.close();
            }

            AppLogger.log("result:" + this.result + " exception:" + this.errorMessage);
            if (this.errorMessage != null && ScriptEnvironment.listener != null) {
                // An interrupt from stop or the timeout is reported as event 3; any other error is
                // reported as event 5 with its message.
                if (this.errorMessage.contains("InternalError: interrupted")) {
                    ScriptEnvironment.listener.onEvent(3, "中止任务");
                } else {
                    ScriptEnvironment.listener.onEvent(5, this.errorMessage);
                }
            }

            if (task.localStore != null) {
                task.localStore.save();
            }
            if (!TextUtils.isEmpty(task.modelFolder)) {
                YOLOv4.uninit();
            }
            task.release();
            if (sceneListener != null) {
                sceneListener.onTaskStopped();
            }
            // State becomes idle only after release and the listener call, just before the
            // callback.
            state = STATE_IDLE;
            task.callback.onFinished(task.taskId, task.stopCode);
            finished = true;

        }

    }

    /**
     * Looper thread that hosts a runtime for cached function contexts. The quickJs it sets is
     * AETask's own field, which release closes.
     */
    public final class JsThread implements Runnable {
        public final AETask owner = AETask.this;
        public Handler handler;

        @Override
        public final void run() {
            Looper.prepare();
            handler = new Handler(Looper.myLooper());
            quickJs = QuickJS.createRuntime();
            // handler is assigned before notify, and getJsFunction waits while handler is still
            // null.
            synchronized (this) {
                notify();
            }

            Looper.loop();

        }
    }

    /**
     * On first use this starts the JsThread and waits for its handler. On a cache miss it posts a
     * VariableLoader and waits on the JsThread's monitor. The containsKey check under that lock
     * skips the wait if the entry is already present. Afterwards it returns whatever the cache
     * holds, which is null if no context was stored for the name.
     */
    public final JSContext getJsFunction(String name) {

        if (scriptThread == null) {
            scriptThread = new JsThread();
            Thread thread = new Thread(scriptThread);
            thread.start();
            synchronized (scriptThread) {
                while (scriptThread.handler == null) {
                    try {
                        scriptThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JsThread jsThread = scriptThread;
        if (functionCache == null) {
            functionCache = new HashMap();
        }
        JSContext functionContext = functionCache.get(name);
        if (functionContext == null) {
            jsThread.handler.post(new VariableLoader(jsThread, name));
            synchronized (jsThread) {
                if (!functionCache.containsKey(name)) {
                    try {
                        jsThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            functionContext = functionCache.get(name);
        }
        return functionContext;
    }
}

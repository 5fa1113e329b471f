/*
 * Runs JavaScript pure-code tasks the way the task service builds them and checks what scripts can
 * reach: console, file, http, timers, Worker, auto, touch and notification calls, plus stopping
 * and timeouts. listen installs a static listener that logs every script event as "code:text"
 * together with its thread, and starts a loopback HTTP server that echoes the request back. task
 * builds an AETask from an EditorScript and an AccessibilityDevice wired to the Robolectric
 * accessibility service. run adds the stored scripts echo, lib and mod, prefixes the code with the
 * server url, and blocks until the task's callback fires. ScriptApiRulesTest shares these static
 * members, so each test must call listen before running code.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.alrolin.editor.EditorScript;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;

/** Pure-code tasks and the notification functions, run as TaskService runs a task. */
@RunWith(RobolectricTestRunner.class)
public class PureCodeTaskTest {
    /**
     * A fresh directory for each test, removed afterwards, so file calls in scripts never see
     * leftovers.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Script events as code:text, and the thread each came on. */
    static final List<String> events = new ArrayList<>();
    /**
     * Kept index-aligned with events: entry i is the thread that delivered event i.
     */
    static final List<Thread> threads = new ArrayList<>();
    /**
     * Rebuilt by every listen call on a new port and stopped after each test.
     */
    static HttpServer server;
    static AlroLinAccessibilityService service;
    /**
     * Base address including the port the system picked when the server bound port 0.
     */
    static String url;

    @Before
    public void setUp() throws Exception {
        listen();
    }

    @After
    public void tearDown() {
        // A zero delay closes the server at once, so the next test's listen starts with a new one.
        server.stop(0);
    }

    /** Collects the script events and starts the HTTP peer. */
    static void listen() throws Exception {
        // A new accessibility service per call; task() hands it to every device it builds, and
        // tests read gestures and toasts from it.
        service = Robolectric.setupService(AlroLinAccessibilityService.class);
        // Both lists are static and shared across tests, so they are cleared here to make each
        // expected event list start empty.
        events.clear();
        threads.clear();
        ScriptEnvironment.listener = new ScriptEnvironment.TaskListener() {
            @Override
            public void onEvent(int code, String text) {
                // Both adds run under the lock on events, so the two lists stay in step even when
                // callbacks arrive on different threads.
                synchronized (events) {
                    events.add(code + ":" + text);
                    threads.add(Thread.currentThread());
                }
            }

            // Number events are ignored; only onEvent feeds the lists.
            @Override
            public void onNumber(String key, double value, String text) {
            }
        };
        // every path answers with the method, the X-A header and the body
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Example: a GET with X-A set to "h" and an empty body answers "GET h ". Without the
            // header, getFirst returns null, giving "GET null ".
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-A") + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, which matches the bytes written next.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A pure-code task of this code, built as TaskService.startLocalTask builds it. */
    static AETask task(String code, CountDownLatch finished, int[] stopCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorScript script = new EditorScript();
        script.setUseEmptyVariable(true);
        script.setContext(app);
        script.fromJson(new JSONObject().put("id", "s1").put("name", "js").put("pure_code", true).put("code", code).toString());
        script.setName("js");
        AccessibilityDevice device = new AccessibilityDevice(app);
        device.accessibilityService = service;
        AETask task = new AETask();
        script.clearEmptyVariable();
        script.createTask(task, device, true);
        task.screenCapturer = device;
        task.useJsScript = script.isPureCode();
        task.extras = new HashMap();
        // The stop code is written into the caller's one-slot array, since a lambda cannot assign
        // a local. The latch is then released so the waiting test can go on.
        task.callback = (id, code1) -> {
            stopCode[0] = code1;
            finished.countDown();
        };
        return task;
    }

    /** Runs the code as a task (with the stored scripts echo, lib and mod) and waits for its end. */
    static void run(String code) throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        AETask task = task(code, finished, new int[1]);
        // Extras map script names to source bytes. The echo script posts "ready", then answers
        // every message with "echo:" prefixed.
        task.extras.put("echo", "onmessage = function (m) { postMessage('echo:' + m); }; postMessage('ready');"
                .getBytes(StandardCharsets.UTF_8));
        // Evaluating lib defines the global fromLib, and its last expression gives the result
        // "lib:2".
        task.extras.put("lib", "var fromLib = 2; 'lib:' + fromLib".getBytes(StandardCharsets.UTF_8));
        // Each evaluation of mod adds one to the global loads, so tests can count how many times
        // the module body ran.
        task.extras.put("mod", "loads = (typeof loads == 'number' ? loads : 0) + 1; module.exports = {twice: function (n) { return 2 * n; }};"
                .getBytes(StandardCharsets.UTF_8));
        // scriptBytes replaces the code passed to task() as what actually runs. The prepended url
        // variable lets scripts address the local server.
        task.scriptBytes = ("var url = '" + url + "';\n" + code).getBytes(StandardCharsets.UTF_8);
        task.start(null);
        // The wait is bounded, so a script that never ends fails the test instead of hanging it.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void scriptReachesTheApiGroups() throws Exception {
        String dir = tmp.getRoot().getAbsolutePath();
        // The tree is a 100x200 root with one Button child whose text "hello x" ends in x. It
        // becomes the active window that auto.findNodes searches.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), button = AccessibilityNodeInfo.obtain();
        root.setBoundsInScreen(new Rect(0, 0, 100, 200));
        button.setBoundsInScreen(new Rect(10, 20, 40, 60));
        button.setText("hello x");
        button.setClassName("android.widget.Button");
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        // The busy loop spins for up to 5 seconds until the timer has fired and the worker has
        // replied. The expected warn line shows both arrive while it spins.
        run("var dir = '" + dir + "';\n"
                + "console.log('start', 1, {a: [1, 'b']});\n"
                + "file.mkdir(dir + '/in'); file.write(dir + '/in/a.txt', 'l1\\nl2');\n"
                + "var copied = file.copy(dir + '/in/a.txt', dir + '/out/b.txt');\n"
                + "var moved = file.move(dir + '/out/b.txt', dir + '/moved.txt');\n"
                + "file.delete(dir + '/in');\n"
                + "console.debug(file.readLine(dir + '/moved.txt', 2), copied, moved, file.exist(dir + '/in'), file.listFile(dir).sort().join(','));\n"
                + "http.setHeader('X-A', 'h');\n"
                + "console.info(http.get(url + '/get'), '|', http.post(url + '/post', {k: 'v w'}));\n"
                + "var fired = 0; setTimeout(function () { fired++; }, 20);\n"
                + "var w = new Worker('echo'), reply = null;\n"
                + "w.onmessage = function (m) { if (m == 'ready') w.postMessage('hi'); else reply = m; };\n"
                + "var t0 = Date.now(); while ((!fired || reply == null) && Date.now() - t0 < 5000) {}\n"
                + "console.warn(fired, reply, device.width > 0, typeof device.model);\n"
                + "var nodes = auto.findNodes(null, {text: /x$/});\n"
                + "console.log(nodes.length, nodes[0].text, nodes[0].class_name, nodes[0].rect, auto.findOne({text: 'nope'}));\n"
                + "auto.toast('shown');\n"
                + "auto.dispatchGesture({startTime: 0, duration: 50, points: [{x: 1, y: 2}, {x: 30, y: 40}]});\n"
                + "touchMove(5, 6, 20); touchMove(50, 60, 20); touchUp();\n"
                + "auto.log('end');\n");
        // The number before each colon follows the console call: 1 for log and auto.log, 2 for
        // debug, 3 for info, 4 for warn. Arguments are joined with no separator, and objects
        // appear as JSON. The node rect "10,20,30,40" is left, top, width, height from bounds
        // (10,20)-(40,60). The form body {k: 'v w'} is sent as k=v%20w.
        assertEquals(List.of("1:start1{\"a\":[1,\"b\"]}", "2:l2truetruefalsemoved.txt,out",
                "3:GET h |POST h k=v%20w", "4:1echo:hitruestring",
                "1:1hello xandroid.widget.Button10,20,30,40{}", "1:end"), events);
        assertEquals("l1\nl2", new String(java.nio.file.Files.readAllBytes(new File(dir, "moved.txt").toPath())));
        // The toast is posted to the main looper, so it has to be drained before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
        // the gesture, then one pointer pressed at (5,6), moved on to (50,60) and lifted
        List<ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        // Four dispatches are expected: the explicit gesture first, then one per touch call.
        // willContinue is true on a stroke that a later dispatch carries on, and false on the
        // stroke that lifts the pointer.
        assertEquals(4, gestures.size());
        assertTrue(gestures.get(2).description().getStroke(0).willContinue());
        assertFalse(gestures.get(3).description().getStroke(0).willContinue());
    }

    @Test
    public void stopInterruptsARunningScript() throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        int[] stopCode = {-9};
        AETask task = task("console.log('looping'); while (true) {}", finished, stopCode);
        task.start(null);
        long t0 = System.currentTimeMillis();
        while (events.isEmpty() && System.currentTimeMillis() - t0 < 10000) Thread.sleep(10);
        task.stop(1);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(1, stopCode[0]);
        // Stopping adds a code-3 event of its own after the script's last log line.
        assertEquals(List.of("1:looping", "3:中止任务"), events);
    }

    @Test
    public void aStopBeforeTheScriptBeginsStillEndsIt() throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        int[] stopCode = {-9};
        AETask task = task("while (true) {}", finished, stopCode);
        task.start(null);
        // The stop comes right after start, most likely before the script thread enters its loop,
        // and must still end the task with code 1.
        task.stop(1);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(1, stopCode[0]);
    }

    @Test
    public void aScriptEndingBeforeItsTimeoutKeepsItsStopCode() throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        int[] stopCode = {-9};
        AETask task = task("console.log('done');", finished, stopCode);
        // A timeout of 2000 ms, while the script finishes almost at once.
        task.timeoutMs = 2000;
        long t0 = System.currentTimeMillis();
        task.start(null);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(0, stopCode[0]);
        // Sleeps until 2.5 s after start, past the timeout, so a late timeout would already have
        // changed stopCode.
        Thread.sleep(Math.max(0, t0 + 2500 - System.currentTimeMillis()));
        assertEquals(0, task.stopCode);
    }

    @Test
    public void notificationsPostedOnTheDeviceAreReadAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering this package's listener component in the secure setting is what lets
        // notification.checkPermission() report true.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + AutoNotificationListenerService.class.getName());
        AutoNotificationListenerService service = Robolectric.setupService(AutoNotificationListenerService.class);
        Intent open = new Intent("open.it").setPackage("com.chat");
        Notification n = new Notification.Builder(app, "c").setContentTitle("Hello").setContentText("world")
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        // A notification from com.chat with id 7 and a fixed post time, handed straight to the
        // listener service.
        service.onNotificationPosted(new StatusBarNotification("com.chat", "com.chat", 7, null, Process.myUid(), 0, 0, n,
                Process.myUserHandle(), 1700000000123L));
        run("var id = notification.getNewest();\n"
                + "console.log(typeof id, notification.packageName(id), notification.getExtra(id, 'title'),"
                + " notification.getExtra(id, 'android.text'), notification.postTime(id), notification.checkPermission(),"
                + " notification.getNewest());\n"
                + "notification.startIntent(id);\n");
        // The title is read with the short key 'title' and the text with the full key
        // 'android.text'. The second getNewest gives null once the only notification has been
        // taken.
        assertEquals(List.of("1:numbercom.chatHelloworld1700000000123truenull"), events);
        // startIntent fires the content PendingIntent, so its intent shows up as the next started
        // activity.
        assertEquals("open.it", shadowOf(app).getNextStartedActivity().getAction());
    }
}

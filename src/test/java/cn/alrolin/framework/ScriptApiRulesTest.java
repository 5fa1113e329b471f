/*
 * Checks, one API group per test, the rules script code depends on: timers, workers and runScript,
 * http and fetch, require, file paths, and values crossing between Java and JS. Every script runs
 * through PureCodeTaskTest's run harness, with that class's static listener, event lists and echo
 * server rebuilt by listen before each test. The last test skips that harness and calls
 * QuickJsAction and ScriptEngineAction directly on a task that is built but never started.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import task.actions.QuickJsAction;
import task.actions.ScriptEngineAction;

/** The rules the script API rests on, each group through a pure-code task's script. */
@RunWith(RobolectricTestRunner.class)
public class ScriptApiRulesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    /**
     * These are the same list objects as PureCodeTaskTest's statics, filled by the listener that
     * listen installs.
     */
    final List<String> events = PureCodeTaskTest.events;
    final List<Thread> threads = PureCodeTaskTest.threads;

    @Before
    public void setUp() throws Exception {
        PureCodeTaskTest.listen();
    }

    @After
    public void tearDown() {
        PureCodeTaskTest.server.stop(0);
    }

    static void run(String code) throws Exception {
        PureCodeTaskTest.run(code);
    }

    @Test
    public void timersFireInTimeOrderOnTheScriptThreadAndDieWithTheScript() throws Exception {
        // Timers due at 300 and 10 ms must log in due order, not in the order they were set. The
        // timer set after the 800 ms loop, at the script's end, must never fire.
        run("setTimeout(function () { console.log('late'); }, 300);\n"
                + "setTimeout(function () { console.log('early'); }, 10);\n"
                + "var t0 = Date.now(); while (Date.now() - t0 < 800) {}\n"
                + "setTimeout(function () { console.log('after the end'); }, 10);\n");
        // Leaves time for the last timer to fire if it were going to.
        Thread.sleep(300);
        assertEquals(List.of("1:early", "1:late"), events);
        // Both callbacks ran on one thread, and that thread has ended, so no timers outlive the
        // script.
        assertSame(threads.get(0), threads.get(1));
        assertFalse(threads.get(0).isAlive());
    }

    @Test
    public void workersRunStoredScriptsWithTheApiAndStopOnTerminate() throws Exception {
        // After terminate the worker gets nothing more, so "lost" is never echoed.
        // runScript('lib') returns "lib:2" and leaves fromLib defined as a number, while
        // runScript('none') gives null.
        run("var w = new Worker('echo'), got = [];\n"
                + "w.onmessage = function (m) { got.push(m); if (m == 'ready') { w.postMessage(typeof file.exist); w.terminate(); w.postMessage('lost'); } };\n"
                + "var t0 = Date.now(); while (Date.now() - t0 < 1500) {}\n"
                + "console.log(got.join(','), runScript('lib'), typeof fromLib, runScript('none'));\n");
        assertEquals(List.of("1:ready,echo:functionlib:2numbernull"), events);
    }

    @Test
    public void httpGivesBodiesAndErrorsAsText() throws Exception {
        int closedPort;
        // Binding port 0 and closing it at once leaves a local port with no listener, so requests
        // to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // http.get() with no URL gives an empty string, and a post with no body sends an empty
        // one. A failed request still returns a non-empty string, and later calls keep working.
        run("console.log(http.get(), '|', http.get(url + '/a'), '|', http.post(url + '/b'));\n"
                + "http.setTimeout(1);\n"
                + "var r = http.get('http://127.0.0.1:" + closedPort + "/');\n"
                + "console.log(typeof r, r.length > 0, http.get(url + '/c'));\n");
        assertEquals(List.of("1:|GET null |POST null ", "1:stringtrueGET null "), events);
    }

    @Test
    public void fetchSettlesWithTheResponseOrTheError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // fetch hands back a promise that is already settled, so PromiseState and PromiseResult
        // can be read on the very next line.
        run("var p = http.fetch(url + '/f', {method: 'POST', headers: {'Content-Type': 'application/json', 'X-A': 'h'}, body: '{\"a\":1}'});\n"
                + "console.log(p.PromiseState, p.PromiseResult.status, p.PromiseResult.body);\n"
                + "var q = http.fetch('http://127.0.0.1:" + closedPort + "/');\n"
                + "console.log(q.PromiseState, typeof q.PromiseResult.message, http.fetch(url).PromiseResult.body);\n");
        assertEquals(List.of("1:fulfilled200POST h {\"a\":1}", "1:rejectedstringGET null "), events);
    }

    @Test
    public void fetchSendsTheMethodWithoutABodyAndTheBodyAgainOnARedirect() throws Exception {
        // A 307 tells the client to repeat the same method and body at the new location, /f. The
        // echoed body must therefore still contain "sent".
        PureCodeTaskTest.server.createContext("/r", exchange -> {
            exchange.getResponseHeaders().add("Location", "/f");
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
        });
        run("console.log(http.fetch(url, {method: 'DELETE'}).PromiseResult.body);\n"
                + "var p = http.fetch(url + '/r', {method: 'POST', headers: {'Content-Type': 'multipart/form-data'}, body: {a: 'sent'}});\n"
                + "console.log(p.PromiseState, p.PromiseResult.body.indexOf('sent') > 0);\n");
        assertEquals(List.of("1:DELETE null ", "1:fulfilledtrue"), events);
    }

    @Test
    public void requireRunsAStoredModuleOnceAndGivesItsExports() throws Exception {
        // "821" is twice(4)=8, twice(1)=2 and loads=1, so the second require reused the module
        // without running it again. An unknown name throws.
        run("var m = require('mod');\n"
                + "console.log(m.twice(4), require('mod').twice(1), loads);\n"
                + "try { require('none'); } catch (e) { console.log('thrown'); }\n");
        assertEquals(List.of("1:821", "1:thrown"), events);
    }

    @Test
    public void fileFunctionsFollowTheirPathRules() throws Exception {
        String d = dir.getRoot().getAbsolutePath();
        // f.txt starts as "a\nb"; the script appends "\nc" to it.
        Files.write(new File(d, "f.txt").toPath(), "a\nb".getBytes(StandardCharsets.UTF_8));
        run("var d = '" + d + "';\n"
                + "file.write(d + '/f.txt', '\\nc', true);\n"
                + "console.log(file.read(d + '/f.txt'), '|', file.read(d + '/missing'), '|', file.readLine(d + '/f.txt', 4), '|',"
                + " file.mkdir(d + '/f.txt'), file.touch(d + '/t/u/v.txt'), file.touch(d + '/t'));\n"
                + "console.log(file.copy(d + '/t', d + '/t2'), file.move(d + '/t2', d + '/t3/'), file.exist(d + '/t2'),"
                + " file.listFile(d + '/t3/u').join(), file.listFile(d + '/none'));\n"
                + "file.remove(d + '/t3'); console.log(file.exist(d + '/t3'), file.exist(d + '/t'));\n");
        assertEquals(List.of("1:a\nb\nc||null|falsetruefalse", "1:truetruefalsev.txtnull", "1:falsetrue"), events);
    }

    @Test
    public void aFailedMoveOrCopyIsFalseAndKeepsTheSourceBareNamesAndUnlistablePathsWork() throws Exception {
        String d = dir.getRoot().getAbsolutePath();
        // A bare name resolves against the JVM's working directory, which is where the script's
        // copy writes and where this File reads it back.
        File bare = new File("copied-by-ScriptApiRulesTest.txt");
        try {
            run("var d = '" + d + "';\n"
                    + "file.write(d + '/a.txt', 'kept'); file.write(d + '/f.txt', 'file');\n"
                    + "console.log(file.move(d + '/a.txt', d + '/f.txt/b.txt'), file.copy(d + '/a.txt', d + '/f.txt/c.txt'),"
                    + " file.read(d + '/a.txt'), file.listFile('/dev/null'));\n"
                    + "console.log(file.copy(d + '/a.txt', '" + bare.getName() + "'));\n");
            // Moving or copying into a path under a plain file gives false and leaves a.txt as
            // "kept". Listing /dev/null gives null.
            assertEquals(List.of("1:falsefalsekeptnull", "1:true"), events);
            assertEquals("kept", new String(Files.readAllBytes(bare.toPath()), StandardCharsets.UTF_8));
        } finally {
            bare.delete();
        }
    }

    @Test
    public void valuesCrossBetweenJavaAndJs() throws Exception {
        run("var apps = auto.listPackage();\n"
                + "console.log(Array.isArray(apps), typeof apps[0].package, auto.dp2px(10), typeof auto.isScreenOn(),"
                + " auto.getValue('none'), notification.getNewest(),"
                + " auto.sendEmail(), auto.sendEmail('me', 'pw', 'you@example.com', 'subject', 'text'));\n"
                + "console.log([1, 2], null, 1.5, {n: null, f: function () {}, u: undefined, d: {e: [true]}});\n");
        // Java lists arrive as JS arrays, and a missing value or notification arrives as null.
        // sendEmail gives -1 with no arguments and -2 with these. When an object is logged as
        // JSON, functions and undefined fields are dropped and null is kept.
        assertEquals(List.of("1:truestring10booleannullnull-1-2", "1:1,2null1.5{\"n\":null,\"d\":{\"e\":[true]}}"), events);
    }

    @Test
    public void jsConditionsOfSceneTasksRunInContextsOfTheirOwn() throws Exception {
        // The task is only built, never started; each action is run once against it.
        AETask task = PureCodeTaskTest.task("", new CountDownLatch(1), new int[1]);
        QuickJsAction js = new QuickJsAction();
        // The action's result is the script's last expression. Console output is collected in
        // js.log instead of the shared event list.
        js.script = "console.log('checked'); typeof http.get == 'function' && file.exist('/')";
        assertTrue(js.execute(task));
        assertEquals("checked", js.log);
        ScriptEngineAction plugin = new ScriptEngineAction();
        plugin.scriptName = "u1_2";
        plugin.actionName = "ready";
        plugin.stringVariables = Map.of("n", "5");
        // The action name is visible to the script as action, and stringVariables are read back
        // through auto.getValue. Changing the action name therefore turns the result false.
        plugin.scriptSource = "action == 'ready' && auto.getValue('n') == '5'";
        assertTrue(plugin.execute(task));
        plugin.actionName = "other";
        assertFalse(plugin.execute(task));
        task.release();
    }
}

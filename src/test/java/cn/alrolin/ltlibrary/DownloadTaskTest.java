/*
 * Tests DownloadTask end to end against an in-process HTTP server on a free local port. The server
 * serves a fixed 300 KiB payload in two halves, and volatile switches make it pause between them,
 * ignore or refuse Range headers, or answer chunked. It also records every Range header it
 * receives. download starts a task with a Recorder and pumps the main looper until onFinish
 * arrives, checking that every listener call ran on the main thread. The tests cover a fresh
 * download with progress and the rename to the URL's name, a resumed partial file, a server that
 * ignores the range, and a refused range.
 */
package cn.alrolin.ltlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DownloadTask + DownloadEmitter + DownloadSubscriber against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * 300 * 1024 = 307200 bytes; the fixed seed 7 gives the same bytes in every run.
     */
    private static final byte[] DATA = new byte[300 * 1024];

    static {
        new Random(7).nextBytes(DATA);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String url;
    /** Range headers the server saw, "" for none. */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean slow;
    private volatile boolean ignoreRange;
    private volatile boolean refuseRange;
    private volatile boolean chunked;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            // Only the form bytes=N- is parsed: for "bytes=100000-", substring(6, length - 1)
            // gives 100000. With ignoreRange the server starts at 0 and answers 200 with the whole
            // file.
            int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            if (refuseRange) {
                // 416 with a length of -1 sends no body.
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            if (from > 0) {
                // For from = 100000 this sends "bytes 100000-307199/307200" and a body length of
                // 207200.
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
                exchange.sendResponseHeaders(206, DATA.length - from);
            } else {
                // With HttpServer, a length of 0 means chunked transfer with no Content-Length.
                exchange.sendResponseHeaders(200, chunked ? 0 : DATA.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                // The midpoint of the part being sent: 153600 for a full download, 100000 + 103600
                // = 203600 when resuming at 100000.
                int half = from + (DATA.length - from) / 2;
                out.write(DATA, from, half - from);
                out.flush();
                if (slow) {
                    // progress is reported at most once a second
                    Thread.sleep(1200);
                }
                out.write(DATA, half, DATA.length - half);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/app.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records the listener calls and whether each came on the main thread. */
    static final class Recorder implements DownloadTask.DownloadListener {
        /**
         * success stays null until onFinish, which is how download tells a finished run from one
         * still going.
         */
        boolean started;
        final List<int[]> progress = new ArrayList<>();
        String finishedPath;
        Boolean success;
        boolean allOnMain = true;

        private void onMain() {
            // &= makes a single call off the main thread turn the flag false for good.
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Returns true in every test, so an existing partial file is offered for resuming.
         */
        @Override public boolean canResume() { return true; }
        @Override public void onStart() { onMain(); started = true; }
        @Override public void onProgress(int total, int done, double speed) { onMain(); progress.add(new int[]{total, done}); }
        @Override public void onFinish(String file, boolean ok) { onMain(); finishedPath = file; success = ok; }
    }

    private Recorder download(File dir) throws InterruptedException {
        Recorder recorder = new Recorder();
        // A fresh OkHttpClient for each download, and null as the third argument.
        new DownloadTask(url, dir.getAbsolutePath(), null).start(new OkHttpClient(), recorder);
        // Results are posted to the main looper (RxAndroid's main scheduler): run it until the end.
        long deadline = System.currentTimeMillis() + 20000;
        // Pumps the main looper every 10 ms until onFinish sets success, for at most 20 seconds.
        while (recorder.success == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("download did not finish", recorder.success);
        assertTrue(recorder.allOnMain);
        return recorder;
    }

    @Test
    public void downloadsWithProgressAndRenamesToTheUrlsName() throws Exception {
        File dir = new File(tmp.getRoot(), "cache/update");
        // The 1.2-second pause between the halves makes at least one progress report fall inside
        // the download.
        slow = true;
        Recorder recorder = download(dir);

        assertTrue(recorder.started);
        assertTrue(recorder.success);
        File apk = new File(dir, "app.apk");
        assertEquals(apk.getAbsolutePath(), recorder.finishedPath);
        assertArrayEquals(DATA, Files.readAllBytes(apk.toPath()));
        // The file is written under the .download name and renamed on success, so no temporary
        // file is left behind.
        assertFalse(new File(dir, "app.apk.download").exists());
        assertFalse(recorder.progress.isEmpty());
        for (int[] p : recorder.progress) {
            assertEquals(DATA.length, p[0]);
            assertTrue(p[1] > 0 && p[1] <= DATA.length);
        }
        // One request with no Range header, since the folder held no partial file.
        assertEquals(Collections.singletonList(""), ranges);

        // Without a Content-Length (chunked) the download still succeeds.
        slow = false;
        // A second download into the same folder replaces app.apk; ranges is not checked again
        // here.
        chunked = true;
        recorder = download(dir);
        assertTrue(recorder.success);
        assertArrayEquals(DATA, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void resumesAPartialFileWithARangeRequest() throws Exception {
        File dir = tmp.newFolder("resume");
        File partial = new File(dir, "app.apk.download");
        // A 100000-byte partial file makes the task ask for the rest.
        Files.write(partial.toPath(), Arrays.copyOf(DATA, 100000));

        Recorder recorder = download(dir);
        assertTrue(recorder.success);
        // Exactly one request, for bytes 100000 onwards.
        assertEquals(Collections.singletonList("bytes=100000-"), ranges);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "app.apk").toPath()));

        // A server that ignores the range answers 200 with the whole file: the file and its
        // progress start over.
        Files.write(partial.toPath(), Arrays.copyOf(DATA, 5000));
        ignoreRange = true;
        slow = true;
        recorder = download(dir);
        assertTrue(recorder.success);
        assertEquals("bytes=5000-", ranges.get(1));
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        assertFalse(recorder.progress.isEmpty());
        // The first progress report gives the whole file length as the total.
        assertEquals(DATA.length, recorder.progress.get(0)[0]);
    }

    @Test
    public void aRefusedRangeDropsThePartialFileAndFailsOnTheMainThread() throws Exception {
        File dir = tmp.newFolder("refused");
        File partial = new File(dir, "app.apk.download");
        Files.write(partial.toPath(), Arrays.copyOf(DATA, 1000));
        // Every request now gets 416, so the resume attempt fails.
        refuseRange = true;

        Recorder recorder = download(dir);
        assertFalse(recorder.success);
        // Both the partial file and any final file are gone after the failure.
        assertFalse(partial.exists());
        assertFalse(new File(dir, "app.apk").exists());
    }
}

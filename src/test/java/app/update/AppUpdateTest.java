package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.alrolin.automationlib.AutomationActivity;
import cn.alrolin.ltlibrary.IoUtils;

import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.baidu.com.R;

/** The main screen's update check against a server on 127.0.0.1, its dialog, download and install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private HttpServer server;
    private String base;
    private String query;
    /**
     * Empty by default, so the check reply carries an empty patch_url unless a test sets it.
     */
    private String patchUrl = "";
    private byte[] apk = "new apk".getBytes(StandardCharsets.UTF_8);
    private byte[] patch;

    /** The setting the build gives (a closed port on this machine), put back after the test. */
    private String checkUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", ex -> {
            query = ex.getRequestURI().getQuery();
            reply(ex, "application/json", ("{\"version_code\":99,\"version_name\":\"2.0\",\"download_url\":\"" + base
                    + "/app.apk\",\"patch_url\":\"" + patchUrl + "\",\"update_log\":\"faster\",\"fix_log\":\"\",\"is_require\":1}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/app.apk", ex -> reply(ex, "application/vnd.android.package-archive", apk));
        server.createContext("/app.patch", ex -> reply(ex, "application/octet-stream", patch));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setProperty returns the earlier value, which stopServer puts back.
        checkUrl = System.setProperty("app.update.url", base + "/check");
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the roots it read in a static map; each test has its own data dirs. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HEAD gets headers only: a length of -1 tells the server that no body follows.
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    @After
    public void stopServer() {
        // Skipped when nothing was set before, since setProperty rejects a null value.
        if (checkUrl != null) System.setProperty("app.update.url", checkUrl);
        server.stop(0);
    }

    /**
     * Gives up after 200 rounds of about 50 ms each (roughly 10 s), idling the main looper before
     * each probe so posted work can run.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the main screen, waits for its update dialog, presses "update" and checks the install intent. */
    private void updateAndInstall() throws Exception {
        AutomationActivity screen = Robolectric.buildActivity(AutomationActivity.class).setup().get();
        // Matching on the version-name view picks the update dialog and skips any other dialog.
        Dialog dialog = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.textView_versionname) != null ? d : null;
        });
        // The query is the failure message, so a mismatch shows what the app actually sent.
        assertTrue(query, query.contains("is_check=0") && query.contains("package_name=www.baidu.com"));
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.textView_versionname)).getText().toString());
        assertEquals("faster", ((TextView) dialog.findViewById(R.id.textView_updatelog)).getText().toString());
        dialog.findViewById(R.id.textView_confirm).performClick();

        // The download finishes off the main thread, so this waits for the next started activity
        // instead of reading it at once.
        Intent install = await(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("www.baidu.com.fileprovider", install.getData().getAuthority());
        // The file name comes from version_name "2.0".
        assertEquals("/external_cache/2.0.apk", install.getData().getPath());
        try (InputStream in = new FileInputStream(new File(screen.getExternalCacheDir(), "2.0.apk"))) {
            assertArrayEquals(apk, IoUtils.readBytes(in));
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        updateAndInstall();
    }

    @Test
    public void aPatchIsAppliedToTheInstalledApkBeforeInstalling() throws Exception {
        // A temp file holding "old apk" becomes the installed apk, and a bsdiff patch turns those
        // bytes into apk, so the expected file content in updateAndInstall is still apk.
        File installed = File.createTempFile("installed", ".apk");
        IoUtils.writeFile(installed, "old apk".getBytes(StandardCharsets.UTF_8), false);
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = installed.getAbsolutePath();
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff("old apk".getBytes(StandardCharsets.UTF_8), apk, diff);
        patch = diff.toByteArray();
        patchUrl = base + "/app.patch";
        updateAndInstall();
    }
}

package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import www.baidu.com.R;

/**
 * The licence: the start gate and trial, activation by code and by QR/CD key, the start-up package
 * check and the online check during runs, with the Encrypt stand-in refusing. No network is used:
 * failing requests go to a closed port on this machine, and the licence server's answers (refusals)
 * come from the test.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    static final String FAILED = "激活失败";
    final ProxySelector proxySelector = ProxySelector.getDefault();
    LicenseVerifier monitor;
    MockedStatic<ApiClient> server;

    /** Requests go through a proxy on a closed local port: every one fails as without network. */
    @Before
    public void noNetwork() throws Exception {
        final Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(closed);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException ioe) {
            }
        });
    }

    @After
    public void end() throws Exception {
        ProxySelector.setDefault(proxySelector);
        if (server != null) server.close();
        if (monitor != null && monitor.thread != null) {
            monitor.running = false;
            monitor.thread.interrupt();
        }
        ServiceRun.end();
    }

    /** A port on this machine that refuses connections. */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The dialog's positive button; the dialog hands the click on through the main looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String prefix) throws Exception {
        ServiceRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(prefix));
        ShadowToast.reset();
    }

    @Test
    public void trialStartsWithItsTimeLeftThenTheHintLeadsToActivationWhichFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainScreenTest.grantLocalPermissions(app);
        ActivityController<AutomationActivity> controller = Robolectric.buildActivity(AutomationActivity.class).setup();
        AutomationActivity screen = controller.get();
        shadowOf(app).clearStartedServices();
        // The test's project is a type-2 one with 30 trial minutes; the stand-in holds no licence.
        screen.taskInfo = "{\"uid\":\"u1\",\"project_name\":\"p2\",\"type\":2,\"trial_time\":30}";
        screen.license = ProjectInfo.fromJson(screen.taskInfo);
        AppPrefs.prefs.edit().remove("T").commit();

        screen.findViewById(R.id.button_start).performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        long started = AppPrefs.prefs.getLong("T", 0);
        assertTrue(started > System.currentTimeMillis() - 5000);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.getBooleanExtra("is_trial", false));
        long runtime = start.getLongExtra("key_runtime", -1);
        assertTrue(String.valueOf(runtime), runtime > 29 * 60000L && runtime <= 30 * 60000L);

        // The trial is over: the start shows the hint with the device id, and the code entered fails.
        AppPrefs.prefs.edit().putLong("T", started - 30 * 60000L).commit();
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.button_start).performClick();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.activate_hint, AppPrefs.cachedUser),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        confirm(hint);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        TaskConfigTest.find(input.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("CODE-1");
        confirm(input);
        waitForToast(FAILED);
        assertFalse(screen.licensed);

        // A QR text whose key list lies at an address that cannot be read fails as well. (The key
        // query's own host passes the client's host check.)
        assertTrue(new ApiHostnameVerifier().verify("api.vendor.example", null));
        screen.activateLicense("alrolin:URLhttp://127.0.0.1:" + closedPort() + "/keys");
        waitForToast(FAILED);
        assertFalse(screen.licensed);
        controller.destroy();
    }

    @Test
    public void trayActivationByCodeFailsAndSaysSo() throws Exception {
        ServiceRun run = new ServiceRun("t1").logging("t1");
        run.assets.put("ui/index.html", "<html></html>".getBytes());
        TaskService service = run.start();
        service.floatingWindow.configView.performClick();
        ServiceRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((AutomationHtmlUI.JsBridge) shadowOf(page).getJavascriptInterface("auto")).active_task("CODE-1");
        waitForToast(FAILED);
    }

    /** The main screen over the packed project plus check assets, once the test sets them. */
    public static class PackedScreen extends AutomationActivity {
        AssetManager checkAssets;

        @Override
        public AssetManager getAssets() {
            return checkAssets != null ? checkAssets : super.getAssets();
        }
    }

    @Test
    public void packageCheckPassesWithoutItsAssetsAndTheStandInRefusesThem() throws Exception {
        PackedScreen screen = Robolectric.buildActivity(PackedScreen.class).setup().get();
        ServiceRun.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        File apk = new File(screen.getCacheDir(), "check.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"v.list", "key"}) {
                out.putNextEntry(new ZipEntry("assets/" + name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getAbsolutePath());
        screen.checkAssets = am;
        screen.checkPackage();
        ServiceRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.package_check_failed),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        confirm(refused);
        assertTrue(screen.isFinishing());
    }

    /**
     * A type-2 project with net_check 1 running a task that does not end. The stand-in stores no
     * licence code, so the online check stays off unless the test gives one before the run starts.
     */
    TaskService runTask(String cdKey) throws Exception {
        ServiceRun run = new ServiceRun("slow").task("slow", "while (true) {}");
        run.intent.putExtra("key_user_info", ServiceRun.USER.replace("\"type\":1", "\"type\":2,\"net_check\":1"));
        TaskService service = run.start();
        monitor = service.networkMonitor;
        assertEquals(AutomationApplication.startTimeSeconds, monitor.lastCheckTime);
        monitor.cdKey = cdKey;
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> service.currentTask != null && service.currentTask.isRunning());
        return service;
    }

    @Test
    public void threeNetworkErrorsPauseTheRunAndBlockItsResume() throws Exception {
        TaskService service = runTask("cd-key");
        TaskService.NetworkErrorHandler handler = (TaskService.NetworkErrorHandler) monitor.callback;
        ServiceRun.waitFor(() -> handler.errorCount == 1);
        // Each run start checks again at once (the wait after an error is cut short, not counted).
        monitor.toggle();
        ServiceRun.waitFor(() -> handler.errorCount == 2);
        assertEquals(1, service.runState);
        monitor.toggle();
        ServiceRun.waitFor(() -> service.networkBlocked);
        assertEquals(2, service.runState);
        assertEquals("网络异常，当前任务需要正常连接网络才可正常使用", shadowOf(handler.errorDialog).getMessage());
        service.resumeTask();
        assertEquals(2, service.runState);
    }

    @Test
    public void refusalStopsTheRunAndDeletesTheLicenceUnlessTheCodeIsMinus45() throws Exception {
        File licence = new File(AppStorage.alrolinDir("u1", "p1"), "verify.bin");
        licence.getParentFile().mkdirs();
        licence.createNewFile();
        TaskService service = runTask(null);
        // The licence server's answers to verify_check2.php come from the test (refusals); the
        // check's loop runs on this thread, where they hold, and a refusal ends it.
        server = Mockito.mockStatic(ApiClient.class);
        server.when(() -> ApiClient.postVerify(any(), any(), any(), anyLong())).thenReturn("{\"code\":-45,\"msg\":\"设备时间异常\"}");
        monitor.cdKey = "cd-key";
        monitor.running = true;
        monitor.run();
        ServiceRun.waitFor(() -> service.runState == 0 && !service.currentTask.isRunning());
        assertEquals("设备时间异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(licence.exists());

        server.when(() -> ApiClient.postVerify(any(), any(), any(), anyLong())).thenReturn("{\"code\":-1,\"msg\":\"激活码无效\"}");
        monitor.running = true;
        monitor.run();
        ServiceRun.waitFor(() -> !licence.exists());
        assertFalse(monitor.running);
        assertEquals("激活码无效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

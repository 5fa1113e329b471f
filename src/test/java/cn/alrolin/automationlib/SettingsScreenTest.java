/*
 * Drives the settings fragment and the OCR server screen under Robolectric, and checks what they
 * write to AppPrefs.prefs. The one test hosts AutoPreferenceFragment in a bare activity and clicks
 * its switches. It then follows the OCR row into OcrServiceSetting and points that screen at a
 * local HttpServer made by startServer. The server field is shared between startServer and the
 * @After hook, so the last server a test started is stopped even when an assertion fails. The
 * failing server is tried before the answering one, since leaving is only allowed once an address
 * has passed the check.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import www.baidu.com.R;

/** The settings the service reads, and the OCR server screen with its connection test. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Holds only the latest server: startServer overwrites it, so an earlier one must be stopped
     * by the test itself before another is started.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 stops at once; the field is null when a test never started a server.
        if (server != null) server.stop(0);
    }

    /** A local OCR server answering /service_check with the given body. */
    private String startServer(String body) throws Exception {
        // Port 0 lets the OS pick a free port, so parallel runs can't clash; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service_check", exchange -> {
            // Every request gets this same body with status 200; the length is counted in UTF-8
            // bytes, because sendResponseHeaders needs the exact byte count for a fixed-length
            // reply.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more body.
            exchange.close();
        });
        server.start();
        // The result is host:port with no scheme. It is the text typed into the address box, and
        // later the value expected back as the ocr_address extra.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Polls up to 100 times. Each round sleeps 20 ms of real time, since the reply arrives over a
     * real socket, then advances the paused main looper by 10 ms so that posted toast work runs.
     * That is about 2 s at most, after which the assert reports the last toast seen.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesReachAppPrefsAndTheOcrScreenReturnsATestedAddress() throws Exception {
        // setup() runs create, start and resume, so the activity's fragment manager can take a
        // fragment.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AutoPreferenceFragment fragment = new AutoPreferenceFragment();
        // commitNow attaches the fragment synchronously, so findPreference works on the following
        // lines.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // A switch turned on by the user is copied into the prefs the service reads.
        SwitchPreference record = (SwitchPreference) fragment.findPreference("record");
        // performClick toggles the switch as a tap would, which fires the change listener that
        // copies it into AppPrefs.prefs.
        record.performClick(fragment.getPreferenceScreen());
        assertTrue(AppPrefs.prefs.getBoolean("record", false));
        SwitchPreference volumeStop = (SwitchPreference) fragment.findPreference("Volume_key_stop");
        SwitchPreference hideIcon = (SwitchPreference) fragment.findPreference("hide_icon");
        // Volume-key stop is turned on first, so hide_icon is enabled when it is clicked on the
        // next line.
        volumeStop.performClick(fragment.getPreferenceScreen());
        hideIcon.performClick(fragment.getPreferenceScreen());
        assertTrue(AppPrefs.prefs.getBoolean("hide_icon", false));
        // Turning volume-key stop off also turns hide_icon off and disables it.
        volumeStop.performClick(fragment.getPreferenceScreen());
        assertFalse(AppPrefs.prefs.getBoolean("Volume_key_stop", true));
        assertFalse(hideIcon.isEnabled());
        assertFalse(AppPrefs.prefs.getBoolean("hide_icon", true));

        // The OCR row opens the server screen for a result.
        Preference ocr = fragment.findPreference("ocr_mode");
        ocr.performClick(fragment.getPreferenceScreen());
        // The shadow records the started-for-result intent instead of launching anything; that
        // intent is reused below to match the result.
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(OcrServiceSetting.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the recorded intent, so its result can be routed back with
        // receiveResult later.
        OcrServiceSetting screen = Robolectric.buildActivity(OcrServiceSetting.class, opened).setup().get();
        screen.modeGroup.check(R.id.radioButton_remote);
        EditText input = screen.findViewById(R.id.editTextText);

        // A server that answers a non-zero code fails the test; leaving then asks first.
        input.setText(startServer("{\"code\":1}"));
        screen.findViewById(R.id.textView_test).performClick();
        // The toast is waited for rather than read at once, because the check talks to the server
        // over a real socket.
        waitForToast(screen.getString(R.string.test_failed));
        assertFalse(screen.addressVerified);
        screen.onBackPressed();
        // With no verified address, back leaves the screen open.
        assertFalse(screen.isFinishing());
        // The first server is stopped by hand because the next startServer call replaces the
        // field.
        server.stop(0);

        String address = startServer("{\"code\":0}");
        input.setText(address);
        screen.findViewById(R.id.textView_test).performClick();
        waitForToast(screen.getString(R.string.test_success));
        assertTrue(screen.addressVerified);
        screen.onBackPressed();
        // Once the address is verified, back finishes the screen and sets the result carrying that
        // address.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(address, result.getStringExtra("ocr_address"));

        // The returned address is stored where TaskService reads it, and shown on the row.
        shadowOf(host).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(address, AppPrefs.prefs.getString("ocr_address", ""));
        assertEquals(address, ocr.getSummary());
    }
}

/*
 * Robolectric tests of the launcher splash, which shares the "ad" preferences and the
 * files/ad/index.html page between its steps. The first test writes an expired ad, starts the
 * splash and checks that the page is deleted and a promotion URL is loaded. It then advances the
 * main looper clock across the 1500 ms timeout to catch the native main screen starting, and polls
 * until the daily refresh stamps "last_time". Finally it checks that an ad still before its
 * deadline loads from disk. The second test adds a ui/index.html asset and expects the HTML main
 * screen to be opened instead.
 */
package cn.alrolin.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alrolin.automationlib.AutomationActivity;
import cn.alrolin.automationlib.AutomationUIActivity;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash with its stored ad, the daily ad refresh, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The splash's content view is expected to hold the WebView as its first child; any other
     * layout makes this cast throw.
     */
    private static WebView page(LauncherActivity splash) {
        return (WebView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashShowsTheStoredAdThenOpensTheNativeMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the splash is expected to read the same "ad" store.
        SharedPreferences ads = app.getSharedPreferences("ad", 0);
        File adPage = new File(new File(app.getFilesDir(), "ad"), "index.html");
        IoUtils.writeFile(adPage, "<p>ad</p>".getBytes(), false);
        // The deadline is a date-time string long past. The timeout of 1500 ms is the splash time
        // that the looper steps below straddle.
        ads.edit().putString("deadline", "2000-01-01 00:00:00").putInt("timeout", 1500).commit();

        // An expired ad is deleted and the promotion page shown instead.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class).putExtra("auto_start", true)).setup().get();
        // An expired ad page must be removed from files/ad before anything is shown.
        assertFalse(adPage.exists());
        assertTrue(shadowOf(page(splash)).getLastLoadedUrl().startsWith("http://www.promo.example/automation.html?type="));

        // The main screen opens once the splash time is over (no ui/index.html: the native one),
        // with the launcher's auto_start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // At 1400 ms, still short of the 1500 ms timeout, no activity may have been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A further 200 ms brings the clock to 1600 ms, past the timeout, so the next screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AutomationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auto_start", false));
        assertTrue(splash.isFinishing());
        // The daily refresh ran (the ad service has nothing new) and was noted.
        for (int i = 0; i < 100 && ads.getLong("last_time", 0) == 0; i++) {
            // The refresh finishes off the main thread; the loop waits at most 100 rounds of 10
            // ms, about one second.
            Thread.sleep(10);
            // Idling the looper lets any result posted back to the main thread run and write
            // "last_time".
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ads.getLong("last_time", 0) > 0);

        // A stored ad before its deadline is shown from files/ad.
        IoUtils.writeFile(adPage, "<p>ad</p>".getBytes(), false);
        // This deadline is written as epoch milliseconds, 3,600,000 ms (one hour) from now, so the
        // ad counts as current.
        ads.edit().putString("deadline", String.valueOf(System.currentTimeMillis() + 3600000)).commit();
        // This time the splash is built without the auto_start extra; only the loaded URL is
        // checked.
        splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("file://" + adPage.getAbsolutePath(), shadowOf(page(splash)).getLastLoadedUrl());
    }

    @Test
    public void withUiAssetsTheSplashOpensTheHtmlMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The zip serves as an APK holding a single asset, assets/ui/index.html.
        File apk = new File(app.getCacheDir(), "ui.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/ui/index.html"));
            out.write("<p>ui</p>".getBytes());
        }
        // addAssetPath is reached through reflection so that the application's own AssetManager
        // sees ui/index.html.
        app.getAssets().getClass().getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 2000 ms of looper time lets the splash time run out whatever timeout applies with fresh
        // preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(AutomationUIActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

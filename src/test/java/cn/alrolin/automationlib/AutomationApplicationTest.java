/*
 * Tests of application start-up on the Application that Robolectric builds from the manifest. They
 * check that the settings stores, crash handler, Encrypt and OpenCV are set up. They show how the
 * device id comes about: the MD5 hex of ANDROID_ID, or of random characters when there is none,
 * stored under "device_id" and reused on later starts. They also cover the trial window kept as a
 * start time under "T", and the parsing of ProjectInfo from JSON. md5Hex computes the expected id
 * the same way, so the test compares equal strings.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.SettingsHolder;

@RunWith(RobolectricTestRunner.class)
public class AutomationApplicationTest {

    /**
     * The text is hashed from its default-charset bytes. The 16-byte digest is turned into hex,
     * matching the 32-character form checked below.
     */
    private static String md5Hex(String text) throws Exception {
        return IoUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }

    @Test
    public void processStartOpensPrefsAndKeepsTheDeviceIdAcrossStarts() throws Exception {
        AutomationApplication app = (AutomationApplication) RuntimeEnvironment.getApplication();
        // The manifest's Application has already run: stores, crash handler, Encrypt and OpenCV are up.
        assertNotNull(SettingsHolder.prefs);
        assertNotNull(AppPrefs.prefs);
        assertSame(AutomationApplication.crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(Encrypt.isEncryptInitFinished());
        // A 2x2 single-channel Mat holds 2 × 2 = 4 elements. Building it needs the native OpenCV
        // library to be loaded.
        assertEquals(4, new Mat(2, 2, CvType.CV_8UC1).total());

        // With no stored id, the next onCreate must derive one afresh.
        AppPrefs.prefs.edit().remove("device_id").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // onCreate is called again on the same Application to simulate a process start.
        app.onCreate();
        assertEquals(md5Hex("a1b2c3d4"), AppPrefs.cachedUser);
        assertEquals(AppPrefs.cachedUser, AppPrefs.prefs.getString("device_id", null));

        // A later start keeps the stored id even when ANDROID_ID changes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
        // ANDROID_ID is now "other-id", yet the id stored by the previous start is kept.
        app.onCreate();
        assertEquals(md5Hex("a1b2c3d4"), AppPrefs.cachedUser);
    }

    @Test
    public void withoutAndroidIdTheIdIsTheMd5OfRandomCharacters() {
        AutomationApplication app = (AutomationApplication) RuntimeEnvironment.getApplication();
        AppPrefs.prefs.edit().remove("device_id").commit();
        // A null ANDROID_ID takes the random-character path.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        app.onCreate();
        String first = AppPrefs.cachedUser;
        // An MD5 of anything gives 32 lowercase hex characters.
        assertTrue(first.matches("[0-9a-f]{32}"));
        app.onCreate();
        // The random id is stored, so a second start reuses it rather than drawing a new one.
        assertEquals(first, AppPrefs.cachedUser);
    }

    @Test
    public void trialRunsWhileItsMinutesLieAhead() {
        long now = System.currentTimeMillis();
        // With no start time stored under "T", even a one-minute trial counts as active.
        AppPrefs.prefs.edit().remove("T").commit();
        assertTrue(AppPrefs.isTrialActive(1));
        // "T" holds the trial's start in epoch milliseconds. Starting 29 minutes ago leaves 1 of
        // 30 minutes, so the trial is still active.
        AppPrefs.prefs.edit().putLong("T", now - 29 * 60 * 1000L).commit();
        assertTrue(AppPrefs.isTrialActive(30));
        // Starting 31 minutes ago is past 30 minutes, so the trial is over.
        AppPrefs.prefs.edit().putLong("T", now - 31 * 60 * 1000L).commit();
        assertFalse(AppPrefs.isTrialActive(30));
    }

    @Test
    public void projectInfoReadsItsFieldsAndRejectsBrokenJson() {
        // Snake-case JSON keys map to camelCase fields. client_version, brief and input_type are
        // parsed here but not checked.
        ProjectInfo info = ProjectInfo.fromJson("{\"uid\":\"u1\",\"pack_id\":7,\"project_name\":\"Demo\",\"type\":2,"
                + "\"client_version\":\"1.0\",\"brief\":\"b\",\"trial_time\":30,\"input_type\":1,\"net_check\":1}");
        assertEquals("u1", info.uid);
        assertEquals(7, info.packId);
        assertEquals("Demo", info.projectName);
        assertEquals(2, info.type);
        assertEquals(30, info.trialTime);
        assertEquals(1, info.netCheck);
        // Truncated JSON yields null instead of throwing.
        assertNull(ProjectInfo.fromJson("{\"uid\":"));
    }
}

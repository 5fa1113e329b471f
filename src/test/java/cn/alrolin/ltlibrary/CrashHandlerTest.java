/*
 * Tests the crash handler that the Application installs. In the first test a worker thread dies,
 * and the handler writes crash.txt into the cache folder, sets the crashed flag in the crash
 * preferences, and kills the process, which Robolectric only records. The second test plants a
 * saved log and sets the flag as a previous crash would. It then checks that starting
 * AutomationActivity offers the log once, in a dialog whose buttons show it or share it through a
 * FileProvider URI.
 */
package cn.alrolin.ltlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.update.AppUpdateTest;

import cn.alrolin.automationlib.AutomationActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import www.baidu.com.R;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsLoggedAndFlaggedBeforeTheProcessIsKilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File crashFile = new File(app.getCacheDir(), "crash.txt");
        // Removed first, so the file read below can only hold this crash.
        crashFile.delete();
        // Precondition: no crash is flagged before the worker dies.
        assertFalse(app.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("crashed", false));

        // The Application installed the handler at start; a thread that dies hands its exception on to it.
        Thread worker = new Thread(CrashHandlerTest::fail);
        // join returns only after the dying thread's uncaught-exception handler has finished, so
        // the file and flag are written by then.
        worker.start();
        worker.join();

        // Lines are separated by CRLF: a version and package header, then the message, then stack
        // frames with the throwing method first.
        String[] lines = IoUtils.readText(crashFile).split("\r\n");
        assertEquals("clientVersion:1.0 packageName:www.baidu.com", lines[0]);
        assertEquals("boom", lines[1]);
        assertTrue(lines[2], lines[2].contains("CrashHandlerTest.fail"));
        assertTrue(app.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("crashed", false));
        // The handler ends with Process.killProcess, which Robolectric records instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theNextStartOffersTheSavedLogToViewOrShareOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Done before the activity starts, because the share step below builds a content URI
        // through the FileProvider.
        AppUpdateTest.forgetFileProviderRoots();
        // Sets up the state a previous crash would leave: the saved log and the crashed flag.
        IoUtils.writeFile(new File(app.getCacheDir(), "crash.txt"), "clientVersion:1.0\r\nboom".getBytes(), false);
        app.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putBoolean("crashed", true).commit();

        // setup takes the activity through create, start and resume; the offer dialog must exist
        // by then.
        AutomationActivity screen = Robolectric.buildActivity(AutomationActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.crash_hint), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The flag is cleared as soon as the offer is shown, which is what stops it appearing on
        // the next start.
        assertFalse(app.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("crashed", true));

        // The positive button opens a second dialog with the full log; idling the main looper runs
        // the work it posts.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView log = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("clientVersion:1.0\r\nboom", log.getText().toString());

        // The neutral button starts a chooser that wraps an ACTION_SEND intent; the log is
        // attached as a content URI under the cache path.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://www.baidu.com.fileprovider/cache/crash.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Offered once: the next start shows nothing.
        ShadowDialog.reset();
        // A second start with the flag already cleared must show no dialog at all.
        Robolectric.buildActivity(AutomationActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Its name must appear in the first stack frame of the crash log.
     */
    private static void fail() {
        throw new IllegalStateException("boom");
    }
}

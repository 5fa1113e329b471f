package cn.alrolin.ltlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsLoggedAndFlaggedBeforeTheProcessIsKilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File crashFile = new File(app.getCacheDir(), "crash.txt");
        crashFile.delete();
        assertFalse(app.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("crashed", false));

        // The Application installed the handler at start; a thread that dies hands its exception on to it.
        Thread worker = new Thread(CrashHandlerTest::fail);
        worker.start();
        worker.join();

        String[] lines = IoUtils.readText(crashFile).split("\r\n");
        assertEquals("clientVersion:1.0 packageName:www.baidu.com", lines[0]);
        assertEquals("boom", lines[1]);
        assertTrue(lines[2], lines[2].contains("CrashHandlerTest.fail"));
        assertTrue(app.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("crashed", false));
        // The handler ends with Process.killProcess, which Robolectric records instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void fail() {
        throw new IllegalStateException("boom");
    }
}

/*
 * Binds ShellService through the Shizuku API into a ShellServer and checks that
 * ShellServer.instance reports running only after the main looper has delivered the bind. Then it
 * runs two shell commands through ShellCommandCallable and reads the exit code and captured output
 * from the JSON each returns.
 */
package shellhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import app.shell.ShellCommandCallable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.shizuku.Shizuku;
import shizukuhost.ShizukuHost;

/** The shell host bound through the real Shizuku API, and a shell command run in it. */
@RunWith(RobolectricTestRunner.class)
public class ShellHostTest {

    @Test
    public void bindsTheShellServiceThroughShizukuAndRunsCommandsInIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShizukuHost.start(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Shizuku.pingBinder());

        ShellServer server = new ShellServer();
        // Constructing the server does not start it; only the bind below does.
        assertFalse(ShellServer.instance.isRunning());
        Shizuku.UserServiceArgs args = new Shizuku.UserServiceArgs(
                new ComponentName(context.getPackageName(), ShellService.class.getName())).processNameSuffix("shell");
        Shizuku.bindUserService(args, server);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShellServer.instance.isRunning());

        // What ChangePixelActivity runs: "data" carries the command's error output.
        JSONObject answer = new JSONObject((String) new ShellCommandCallable("echo bad size >&2; exit 3", 0).call());
        assertEquals(3, answer.getInt("code"));
        assertEquals("bad size", answer.getString("data"));
        // A command that succeeds and writes nothing gives code 0 and an empty data string.
        answer = new JSONObject((String) new ShellCommandCallable("true", 0).call());
        assertEquals(0, answer.getInt("code"));
        assertEquals("", answer.getString("data"));
        Shizuku.unbindUserService(args, server, true);
    }
}

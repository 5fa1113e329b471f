package cn.alrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.alrolin.automationlib.AutomationActivity;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import rikka.shizuku.Shizuku;
import shizukuhost.ShizukuHost;

import www.baidu.com.R;

/** The resolution change runs wm in the shell host and reverts after 10 s unless confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ChangePixelTest {
    /** Where the wm stand-in (stubs/bin/wm) records its calls. */
    static final File WM_LOG = new File(System.getenv("WM_LOG"));

    /**
     * The wm calls made since the log was cleared, sorted (each command runs on its own io thread),
     * once there are count of them or maxMs have passed. The countdown reads the wall clock, so the
     * main looper's clock is moved along with it.
     */
    static List<String> wmCalls(int count, int maxMs) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < maxMs / 10 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            calls = WM_LOG.exists() ? new ArrayList<>(Arrays.asList(IoUtils.readText(WM_LOG).trim().split("\n"))) : calls;
        }
        Collections.sort(calls);
        return calls;
    }

    /** Opens the resolution change and taps "test". */
    static ChangePixelActivity test(Intent intent) {
        ChangePixelActivity activity = Robolectric.buildActivity(ChangePixelActivity.class, intent).setup().get();
        activity.findViewById(R.id.textView_test).performClick();
        return activity;
    }

    @Test
    public void theMainScreenOpensItAndATestedResolutionIsRevertedAfterTenSecondsUnlessConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<AutomationActivity> controller = Robolectric.buildActivity(AutomationActivity.class).setup();
        AutomationActivity screen = controller.get();
        View change = screen.findViewById(R.id.textView_change_pixel);
        assertEquals(View.GONE, change.getVisibility());
        // A shell run binds the shell host; back on the main screen the resolution change is offered.
        ShizukuHost.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.radioButton_env1).performClick();
        screen.findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangePixelActivity.class.getName(), intent.getComponent().getClassName());
        // The demo task names no screen it was made on.
        assertEquals(0, intent.getStringArrayListExtra("pixels").size());

        // Tasks made on two screens: the first is tried, width before height.
        intent.putStringArrayListExtra("pixels", new ArrayList<>(Arrays.asList("1080x2400-420", "720x1600-320")));
        WM_LOG.delete();
        ChangePixelActivity kept = test(intent);
        test(intent);
        assertEquals(Arrays.asList("wm density 420", "wm density 420", "wm size 1080x2400", "wm size 1080x2400"), wmCalls(4, 5000));
        assertEquals("action_change_pixel", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(ChangePixelActivity.changed);
        // One is confirmed within the 10 s and stays; the other is reverted after 10 s.
        kept.confirmView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.isFinishing());
        assertEquals(6, wmCalls(6, 15000).size());
        assertEquals(Arrays.asList("wm density 420", "wm density 420", "wm density reset",
                "wm size 1080x2400", "wm size 1080x2400", "wm size reset"), wmCalls(7, 1500));
        Shizuku.unbindUserService(screen.shizukuRequest, screen.shizukuConnection, true);
        controller.destroy();
    }
}

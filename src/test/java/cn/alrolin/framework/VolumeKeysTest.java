package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.alrolin.automationlib.AppPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {

    /** The task host, doing what TaskService does for the service: start the queue, stop the task. */
    static final class Host implements AlroLinAccessibilityService.TaskHost {
        final TestDevice device;
        final String json;
        AETask task;
        int state;

        Host(TestDevice device, String json) {
            this.device = device;
            this.json = json;
        }

        public boolean isTaskStarted() {
            return true;
        }

        public int getTaskState() {
            return state;
        }

        public void startPendingTasks() {
            try {
                task = device.start(json, "keys", null, -1);
                state = 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        public void stopTask() {
            task.stop(1);
            state = 0;
        }
    }

    static void press(AlroLinAccessibilityService service, int key) {
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void volumeKeysStartAndStopTheTaskOnlyWhenThePrefsAskForIt() throws Exception {
        TestDevice device = new TestDevice();
        device.show(TestDevice.screen(), null);
        Host host = new Host(device, TestDevice.read(new File(getClass().getResource("/tasks/tapper.json").toURI())));
        device.service.taskHost = host;

        press(device.service, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNull(host.task);

        AppPrefs.prefs.edit().putBoolean("Volume_key_start", true).commit();
        press(device.service, KeyEvent.KEYCODE_HOME);
        assertNull(host.task);
        press(device.service, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(host.task.isRunning());

        // stopping needs its own pref
        press(device.service, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(host.task.isRunning());
        AppPrefs.prefs.edit().putBoolean("Volume_key_stop", true).commit();
        press(device.service, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(device.awaitFinish());
        assertEquals(1, device.stopCode);
    }
}

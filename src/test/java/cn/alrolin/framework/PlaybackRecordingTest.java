/*
 * Runs the tapper task with the "record" preference on and checks what the recording leaves in
 * that task's playback folder. It expects three files: a position file with one line per frame, an
 * image file that starts with a JPEG marker, and a scene-record file whose lines are Base64 text
 * XOR-ed with the bytes of key_info. The decoded second record must carry frame 1, scene "s", and
 * a condition list with the "tap" trigger and its actions, followed by "finish".
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.alrolin.automationlib.AppPrefs;
import cn.alrolin.automationlib.AppStorage;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRecordingTest {

    @Test
    public void withRecordOnARunWritesItsFramesAndSceneRecordsUnderThePlaybackFolder() throws Exception {
        // commit() writes the preference synchronously, so the flag is stored before the task is
        // created and started.
        AppPrefs.prefs.edit().putBoolean("record", true).commit();
        TestDevice device = new TestDevice();
        device.show(TestDevice.screen(), null);
        String json = TestDevice.read(new File(getClass().getResource("/tasks/tapper.json").toURI()));
        device.start(json, "rec", Collections.singletonMap("end", "2"), -1);
        assertTrue(device.awaitFinish());
        assertEquals(0, device.stopCode);

        File dir = AppStorage.playbackFile(device.context, "rec");
        // two frames, one scene record each
        List<String> positions = IoUtils.readLines(new File(dir, "playback.pos"));
        assertEquals(2, positions.size());
        byte[] images = Files.readAllBytes(new File(dir, "playback.img").toPath());
        // Each position line parses as an integer offset into playback.img, so the file must run
        // past the start of the second frame.
        assertTrue(images.length > Integer.parseInt(positions.get(1)));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the first frame is stored as a JPEG.
        assertEquals((byte) 0xFF, images[0]);
        assertEquals((byte) 0xD8, images[1]);
        String key = IoUtils.readText(new File(dir, "key_info"));
        List<String> records = IoUtils.readLines(new File(dir, "playback.ini"));
        assertEquals(2, records.size());
        // A record is undone in three steps: Base64-decode it without line wrapping, XOR the bytes
        // with the key file's text, then parse the result as a JSON object.
        JSONObject second = new JSONObject(new String(IoUtils.xor(Base64.decode(records.get(1), Base64.NO_WRAP), key.getBytes())));
        assertEquals(1, second.getInt("frame"));
        assertEquals("s", second.getString("scene_id"));
        // both triggers ran in the second frame, each logged with its actions
        JSONObject tap = second.getJSONArray("condition_list").getJSONObject(0);
        assertEquals("tap", tap.getString("condition_name"));
        assertTrue(tap.getBoolean("is_trigger"));
        assertTrue(tap.getString("actions").contains("\"type\":1"));
        assertEquals("finish", second.getJSONArray("condition_list").getJSONObject(1).getString("condition_name"));
    }
}

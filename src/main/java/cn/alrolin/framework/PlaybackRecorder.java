/*
 * Records a playback log in one folder. writeFrame appends low-quality JPEG screenshots to
 * playback.img and notes where each one starts. writeSceneRecord appends one JSON line per scene
 * check to playback.ini, and closeStreams writes the frame offsets to playback.pos. Once more than
 * 200 records are written, the next frame renames the current set to the playback2 names and
 * starts fresh files. All writes share lock, and openStreams (reached through deleteBackups) must
 * run before the first frame, because it creates the offset list.
 */
package cn.alrolin.framework;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.alrolin.ltlibrary.IoUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class PlaybackRecorder {
    /**
     * Folder that holds the playback files; the constructor creates it if it is absent.
     */
    public final File dir;
    /**
     * Monitor that guards the streams, the counters and the offset list across writer threads.
     */
    public final Object lock = new Object();
    /**
     * Key bytes XORed into each record while encrypted is set, so it must be non-null then.
     */
    public String key;
    /**
     * Byte position in playback.img where the next frame will start.
     */
    public long offset = 0;
    public FileOutputStream imageStream;
    /**
     * Start offset of each frame in playback.img, as decimal strings, written to playback.pos on
     * close.
     */
    public ArrayList<String> positions;
    public BufferedWriter writer;
    /**
     * Number of scene records written since the streams were last opened; it drives rotation.
     */
    public int frameCount = 0;
    public boolean encrypted = false;

    public final void rotateFiles() {
        // Closing first writes playback.pos and releases the file handles, so the renames move
        // finished files.
        closeStreams();
        new File(dir, "playback.ini").renameTo(new File(dir, "playback2.ini"));
        new File(dir, "playback.img").renameTo(new File(dir, "playback2.img"));
        new File(dir, "playback.pos").renameTo(new File(dir, "playback2.pos"));
        // Reopening resets the counters and creates new playback.ini and playback.img files under
        // the original names.
        openStreams();
    }

    public PlaybackRecorder(File dir) {
        this.dir = dir;
        if (!dir.exists())
            dir.mkdirs();
    }

    public final void closeStreams() {
        // The offsets are written even when a stream is missing, and the list is then emptied for
        // the next set.
        IoUtils.writeLines(new File(dir, "playback.pos"), positions);
        positions.clear();
        if (writer != null) {
            try {
                writer.close();
                // Each field is set to null only after a successful close, which is what lets
                // openStreams create a new stream.
                writer = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (imageStream != null) {
            try {
                imageStream.close();
                imageStream = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void openStreams() {
        frameCount = 0;
        offset = 0;
        positions = new ArrayList<>();
        // Streams are created only when absent, so a call while they are open keeps them and only
        // resets the counters and the list.
        if (writer == null) {
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "playback.ini"))));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (imageStream == null) {
            try {
                imageStream = new FileOutputStream(new File(dir, "playback.img"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    public final void deleteBackups() {
        new File(dir, "playback2.ini").delete();
        new File(dir, "playback2.img").delete();
        new File(dir, "playback2.pos").delete();

        // key_info is deleted in plain mode and kept in encrypted mode.
        if (!encrypted)
            new File(dir, "key_info").delete();


        // Opening happens under the lock so that no frame or record is written while the counters
        // reset.
        synchronized (lock) {
            openStreams();
        }
    }


    public final void writeFrame(Mat frame) {
        // Empty frames are dropped before the lock is taken.
        if (frame.empty())
            return;
        synchronized (lock) {
            // Rotation here depends on the record count kept by writeSceneRecord, so it happens at
            // the first frame after the 201st record.
            if (frameCount > 200) {
                rotateFiles();
            }
            ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.RGB_565);
            Mat rgb = new Mat();
            // The frame is converted from BGR to RGB order before the bitmap copy, so the stored
            // colours come out right.
            Imgproc.cvtColor(frame, rgb, Imgproc.COLOR_BGR2RGB);
            Utils.matToBitmap(rgb, bitmap);
            rgb.release();
            // JPEG quality 20 keeps each stored frame small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, imageBuffer);

            // The offset is recorded before it advances, so each entry is the frame's first byte.
            // For example, frames of 1500 and 1800 bytes give the entries 0 and 1500 and leave
            // offset at 3300.
            positions.add(String.valueOf(offset));
            offset += imageBuffer.size();

            try {
                imageStream.write(imageBuffer.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public final void writeSceneRecord(ArrayList<JSONObject> sceneCondition, ArrayList<JSONObject> conditions, SceneRunner scene) {
        synchronized (lock) {
            // Without an open writer the record is skipped, and frameCount does not advance.
            if (writer == null)
                return;
            JSONObject record = new JSONObject();
            try {
                // frame holds this record's index within the current file set.
                record.put("frame", frameCount);
                record.put("scene_id", scene.sceneId);
                record.put("name", scene.name);

                JSONArray sceneArr = new JSONArray();
                for (int i = 0; i < sceneCondition.size(); i++) {
                    JSONObject aCondition = sceneCondition.get(i);
                    sceneArr.put(aCondition);

                }
                record.put("scene_condition", sceneArr);

                JSONArray arr = new JSONArray();
                for (int i = 0; i < conditions.size(); i++) {
                    JSONObject aCondition = conditions.get(i);
                    arr.put(aCondition);

                }
                record.put("condition_list", arr);

                String recordData = record.toString();
                if (encrypted) {
                    // XOR output can contain newline bytes, so it is Base64 encoded without
                    // wrapping, which keeps each record on one line.
                    recordData = Base64.encodeToString(IoUtils.xor(recordData.getBytes(), this.key.getBytes()), Base64.NO_WRAP);
                }
                writer.write(recordData);
                writer.newLine();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The count advances even when building or writing the JSON failed.
            frameCount++;
        }
    }

}

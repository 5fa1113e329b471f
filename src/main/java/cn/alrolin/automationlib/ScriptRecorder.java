/*
 * Listens to a running automation task and, when the "record" preference is on, records its frames
 * and a log of condition checks for playback. onTaskStarted reads that preference per task and
 * prepares the task's playback folder, a PlaybackRecorder and a new random key, written in
 * encrypted form to "key_info". While a scene runs, callbacks build JSON entries in two lists:
 * conditionLogs for ordinary conditions and pendingLogs for scene conditions, the last of which
 * receives the scene's actions. onSceneFinished hands both lists to the recorder and clears them.
 * onTaskStopped closes the recorder's streams under its lock.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.ActionSequence;
import cn.alrolin.framework.PlaybackRecorder;
import cn.alrolin.framework.SceneCondition;
import cn.alrolin.framework.SceneListener;
import cn.alrolin.framework.SceneRunner;
import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import config.ActionOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;

public final class ScriptRecorder implements SceneListener {
	public final String secretKey;
	/**
	 * Entries for ordinary conditions: triggered ones completed with their actions, and failed
	 * checks without actions.
	 */
	public final ArrayList conditionLogs;
	/**
	 * Entries for scene conditions; onSceneActions attaches actions to the latest one.
	 */
	public final ArrayList pendingLogs;
	public final Context context;
	public boolean recording = false;
	/**
	 * Holds the entry for a triggered condition between onConditionTriggered and
	 * onConditionActionsDone, and is null otherwise.
	 */
	public SceneCondition currentRecord;
	/**
	 * Created on the first recorded task start; later starts of a task with the same name reuse the
	 * same instance, another name gets one for its own folder.
	 */
	public PlaybackRecorder recorder;

	public ScriptRecorder(Context context, String secretKey) {
		this.context = context;
		this.secretKey = secretKey;
		conditionLogs = new ArrayList<>();
		pendingLogs = new ArrayList<>();
	}

	@Override
	public void onConditionActionsDone(SceneRunner scene, ActionSequence actions) {
		if (!recording) {
			return;
		}
		// Actions that arrive without a preceding trigger are dropped.
		if (currentRecord == null) {
			return;
		}
		JSONArray array = actions.toJsonArray();
		currentRecord.actions = array.toString();
		JSONObject json = currentRecord.toJson();
		conditionLogs.add(json);
		// Reset so the next actions-done call is ignored until a new trigger arrives.
		currentRecord = null;
	}

	@Override
	public void onConditionTriggered(SceneRunner scene, ActionSequence actions) {
		if (!recording) {
			return;
		}
		currentRecord = new SceneCondition();
		currentRecord.sceneName = scene.name;
		currentRecord.conditionName = actions.name;
		ActionOptions options = actions.options;
		// items holds the options as a JSON string, or an empty string when the sequence has none.
		currentRecord.items = options != null ? options.toJson().toString() : "";
		currentRecord.isTrigger = true;
	}

	@Override
	public void onConditionChecked(SceneRunner scene, ActionSequence actions, boolean result) {
		if (!recording) {
			return;
		}
		// Only failed checks produce an entry here, written with is_trigger false.
		if (result) {
			return;
		}
		JSONObject condition = new JSONObject();
		String sceneName = scene.name;
		String conditionName = actions.name;
		ActionOptions options = actions.options;
		String items = options != null ? options.toJson().toString() : "";
		try {
			condition.put("scene_name", sceneName);
			condition.put("condition_name", conditionName);
			condition.put("is_trigger", false);
			condition.put("is_common", false);
			condition.put("is_scene_condition", false);
			condition.put("items", items);
			String conditionValue = null;
			if (!TextUtils.isEmpty(conditionValue)) {
				condition.put("actions", conditionValue);
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		conditionLogs.add(condition);
	}

	@Override
	public void onSceneConditionChecked(SceneRunner scene, ActionSequence actions, boolean result) {
		if (!recording) {
			return;
		}
		JSONObject condition = new JSONObject();
		String sceneName = scene.name;
		String conditionName = actions.name;
		ActionOptions options = actions.options;
		String items = options != null ? options.toJson().toString() : "";
		try {
			condition.put("scene_name", sceneName);
			condition.put("condition_name", conditionName);
			// Here is_trigger carries the check result, and the entry waits in pendingLogs for
			// onSceneActions to add its actions.
			condition.put("is_trigger", result);
			condition.put("is_common", false);
			condition.put("is_scene_condition", true);
			condition.put("items", items);
			String conditionValue = null;
			if (!TextUtils.isEmpty(conditionValue)) {
				condition.put("actions", conditionValue);
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		pendingLogs.add(condition);
	}

	@Override
	public void onSceneActions(SceneRunner scene, ActionSequence actions) {
		if (!recording) {
			return;
		}
		// When a scene condition entry is waiting, the actions go onto the most recent one, which
		// is put back at the end. For example, two checks followed by actions fill in only the
		// second entry.
		if (pendingLogs.size() > 0) {
			JSONObject json = (JSONObject) pendingLogs.remove(pendingLogs.size() - 1);
			String action = actions.toJsonArray().toString();
			if (!TextUtils.isEmpty(action)) {
				try {
					json.put("actions", action);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
			pendingLogs.add(json);
			return;
		}
		// With nothing waiting, a complete entry is built instead, marked as triggered and
		// carrying the actions.
		JSONObject json = new JSONObject();
		String sceneName = scene.name;
		String conditionName = actions.name;
		ActionOptions options = actions.options;
		String items = options != null ? options.toJson().toString() : "";
		String action = actions.toJsonArray().toString();
		try {
			json.put("scene_name", sceneName);
			json.put("condition_name", conditionName);
			json.put("is_trigger", true);
			json.put("is_common", false);
			json.put("is_scene_condition", true);
			json.put("items", items);
			if (!TextUtils.isEmpty(action)) {
				json.put("actions", action);
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		pendingLogs.add(json);
	}

	@Override
	public void onFrame(Mat rgba, SceneRunner scene) {
		if (!recording) {
			return;
		}
		if (recorder == null) {
			return;
		}
		recorder.writeFrame(rgba);
	}

	@Override
	public void onSceneFinished(SceneRunner scene) {
		// The lists are cleared even when nothing is written, so entries never carry over into the
		// next scene.
		if (recording && recorder != null)
			recorder.writeSceneRecord(pendingLogs, conditionLogs, scene);
		pendingLogs.clear();
		conditionLogs.clear();
	}

	@Override
	public void onTaskStopped() {
		if (!recording) {
			return;
		}
		synchronized (recorder.lock) {
			recorder.closeStreams();
		}
	}

	@Override
	public void onTaskStarted(AETask task) {
		// Recording is decided per task from the preference; while it is false, the frame and log
		// callbacks do nothing.
		recording = AppPrefs.prefs.getBoolean("record", false);
		if (!recording) {
			return;
		}
		String name = task.taskName;
		File dir = AppStorage.playbackFile(context, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A recorder is kept across tasks only while its folder matches, so a different task name
		// gets a new one.
		if (recorder == null || !recorder.dir.equals(dir)) {
			recorder = new PlaybackRecorder(dir);
		}
		// the random key is stored encrypted next to the recording
		String encryptKey = IoUtils.randomString(64);
		// Each start makes a new 64-character key, and key_info is overwritten rather than
		// appended with the result of Encrypt.createPlaybackEncryptKey.
		String keyInfo = Encrypt.createPlaybackEncryptKey(secretKey, encryptKey);
		IoUtils.writeFile(new File(recorder.dir, "key_info"), keyInfo.getBytes(), false);
		recorder.encrypted = true;
		recorder.key = encryptKey;
		recorder.deleteBackups();
		// Logs left over from an earlier task are dropped before recording begins.
		conditionLogs.clear();
		pendingLogs.clear();
	}
}

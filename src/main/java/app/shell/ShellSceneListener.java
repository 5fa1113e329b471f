package app.shell;

import logging.AppLogger;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.ActionSequence;
import cn.alrolin.framework.PlaybackRecorder;
import cn.alrolin.framework.ShellRunnerRpcService;
import cn.alrolin.framework.SceneCondition;
import cn.alrolin.framework.SceneListener;
import cn.alrolin.framework.SceneRunner;

import config.ActionOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;

/**
 * Writes scene and condition records through PlaybackRecorder only when enabled. Progress events
 * to listener are sent whether or not recording is enabled.
 */
public final class ShellSceneListener implements SceneListener {
    public SceneCondition currentRecord;
    public final boolean enabled;
    public ListenerCallback listener;
    public final ArrayList records;
    /**
     * Number of finished scenes, reported with every task event. Events from the first scene
     * report 0.
     */
    public int runCount = 0;
    public final ArrayList sceneRecords;
    public final PlaybackRecorder writer;

    public interface ListenerCallback {
    }

    public ShellSceneListener(String str, boolean z2) {
        this.enabled = z2;
        this.writer = new PlaybackRecorder(new File(str));
        this.records = new ArrayList();
        this.sceneRecords = new ArrayList();
    }

    @Override
    public final void onSceneActions(SceneRunner sceneRunner, ActionSequence actionSequence) {
        String str;
        if (this.enabled) {
            ArrayList arrayList = this.sceneRecords;
            // A triggered scene with pending scene records only gets actions added to the last
            // record. A new record is created only when the list is empty.
            if (arrayList.size() > 0) {
                // Attach the actions to the most recent scene record
                JSONObject jSONObject = (JSONObject) arrayList.remove(arrayList.size() - 1);
                String jsonArray = actionSequence.toJsonArray().toString();
                if (!TextUtils.isEmpty(jsonArray)) {
                    try {
                        jSONObject.put("actions", jsonArray);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                // The record is removed and re-added at the end, so list order is unchanged.
                arrayList.add(jSONObject);
                return;
            }
            // Missing options are stored as an empty items string.
            JSONObject jSONObject2 = new JSONObject();
            String str2 = sceneRunner.name;
            String str3 = actionSequence.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                str = itemList.toJson().toString();
            } else {
                str = "";
            }
            String jsonArray2 = actionSequence.toJsonArray().toString();
            try {
                jSONObject2.put("scene_name", str2);
                jSONObject2.put("condition_name", str3);
                jSONObject2.put("is_trigger", true);
                jSONObject2.put("is_common", false);
                jSONObject2.put("is_scene_condition", true);
                jSONObject2.put("items", str);
                if (!TextUtils.isEmpty(jsonArray2)) {
                    jSONObject2.put("actions", jsonArray2);
                }
            } catch (JSONException e12) {
                e12.printStackTrace();
            }
            arrayList.add(jSONObject2);
        }
    }

    @Override
    public final void onSceneFinished(SceneRunner sceneRunner) {
        // Incremented before the callback and the write, so pushVariables sees the new count.
        this.runCount++;
        ListenerCallback listenerCallback = this.listener;
        if (listenerCallback != null) {
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).pushVariables();
        }
        if (this.enabled) {
            ArrayList arrayList = this.sceneRecords;
            ArrayList arrayList2 = this.records;
            // Both lists are cleared after writing, so each scene's output holds only its own
            // entries.
            this.writer.writeSceneRecord(arrayList, arrayList2, sceneRunner);
            arrayList.clear();
            arrayList2.clear();
        }
    }

    @Override
    public final void onConditionChecked(SceneRunner sceneRunner, ActionSequence actionSequence, boolean z2) {
        String str;
        // Only failed conditions are recorded here. Passing ones are recorded through
        // onConditionStart and onConditionEnd together with their actions.
        if (this.enabled && !z2) {
            JSONObject jSONObject = new JSONObject();
            String str2 = sceneRunner.name;
            String str3 = actionSequence.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                str = itemList.toJson().toString();
            } else {
                str = "";
            }
            try {
                jSONObject.put("scene_name", str2);
                jSONObject.put("condition_name", str3);
                jSONObject.put("is_trigger", false);
                jSONObject.put("is_common", false);
                jSONObject.put("is_scene_condition", false);
                jSONObject.put("items", str);
                if (!TextUtils.isEmpty(null)) {
                    jSONObject.put("actions", (Object) null);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            this.records.add(jSONObject);
        }
    }

    @Override
    public final void onConditionActionsDone(SceneRunner sceneRunner, ActionSequence actionSequence) {
        ListenerCallback listenerCallback = this.listener;
        if (listenerCallback != null) {
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).onTaskEvent(3, this.runCount, sceneRunner.name, actionSequence.name);
        }
        // currentRecord is set only by onConditionStart while enabled. An end without a matching
        // start is skipped, and the reset to null keeps it to one record per start.
        if (this.enabled && this.currentRecord != null) {
            JSONArray jsonArray = actionSequence.toJsonArray();
            this.currentRecord.actions = jsonArray.toString();
            this.records.add(this.currentRecord.toJson());
            this.currentRecord = null;
        }
    }

    @Override
    public final void onConditionTriggered(SceneRunner sceneRunner, ActionSequence actionSequence) {
        ListenerCallback listenerCallback = this.listener;
        if (listenerCallback != null) {
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).onTaskEvent(2, this.runCount, sceneRunner.name, actionSequence.name);
        }
        if (this.enabled) {
            SceneCondition sceneCondition = new SceneCondition();
            this.currentRecord = sceneCondition;
            sceneCondition.sceneName = sceneRunner.name;
            sceneCondition.conditionName = actionSequence.name;
            ActionOptions itemList = actionSequence.options;
            sceneCondition.items = itemList != null ? itemList.toJson().toString() : "";
            this.currentRecord.isTrigger = true;
        }
    }

    @Override
    public final void onFrame(Mat mat, SceneRunner sceneRunner) {
        ListenerCallback listenerCallback = this.listener;
        if (listenerCallback != null) {
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).onTaskEvent(1, this.runCount, sceneRunner.name, (String) null);
        }
        if (this.enabled) {
            this.writer.writeFrame(mat);
        }
    }

    @Override
    public final void onTaskStopped() {
        if (this.enabled) {
            AppLogger.log("ShellSceneEvent:onTaskStop");
            PlaybackRecorder recorder = this.writer;
            // Holding recorder.lock keeps finish from interleaving with other code that
            // synchronizes on the same lock.
            synchronized (recorder.lock) {
                recorder.closeStreams();
            }
        }
    }

    @Override
    public final void onSceneConditionChecked(SceneRunner sceneRunner, ActionSequence actionSequence, boolean z2) {
        String str;
        if (this.enabled) {
            JSONObject jSONObject = new JSONObject();
            String str2 = sceneRunner.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                str = itemList.toJson().toString();
            } else {
                str = "";
            }
            try {
                jSONObject.put("scene_name", str2);
                jSONObject.put("condition_name", actionSequence.name);
                jSONObject.put("is_trigger", z2);
                jSONObject.put("is_common", false);
                jSONObject.put("is_scene_condition", true);
                jSONObject.put("items", str);
                if (!TextUtils.isEmpty(null)) {
                    jSONObject.put("actions", (Object) null);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // Scene-condition results go to sceneRecords, where a later onSceneTriggered attaches
            // actions to the last entry.
            this.sceneRecords.add(jSONObject);
        }
    }

    @Override
    public final void onTaskStarted(AETask task) {
        if (this.enabled) {
            AppLogger.log("ShellSceneEvent:onTaskStart");
            // A new task drops backups and any records left over from an earlier task before
            // recording starts.
            this.writer.deleteBackups();
            this.records.clear();
            this.sceneRecords.clear();
        }
    }
}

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

    public ShellSceneListener(String playbackDir, boolean enabled) {
        this.enabled = enabled;
        this.writer = new PlaybackRecorder(new File(playbackDir));
        this.records = new ArrayList();
        this.sceneRecords = new ArrayList();
    }

    @Override
    public final void onSceneActions(SceneRunner sceneRunner, ActionSequence actionSequence) {
        String items;
        if (this.enabled) {
            // A triggered scene with pending scene records only gets actions added to the last
            // record. A new record is created only when the list is empty.
            if (sceneRecords.size() > 0) {
                // Attach the actions to the most recent scene record
                JSONObject lastRecord = (JSONObject) sceneRecords.remove(sceneRecords.size() - 1);
                String actions = actionSequence.toJsonArray().toString();
                if (!TextUtils.isEmpty(actions)) {
                    try {
                        lastRecord.put("actions", actions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The record is removed and re-added at the end, so list order is unchanged.
                sceneRecords.add(lastRecord);
                return;
            }
            // Missing options are stored as an empty items string.
            JSONObject record = new JSONObject();
            String sceneName = sceneRunner.name;
            String conditionName = actionSequence.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                items = itemList.toJson().toString();
            } else {
                items = "";
            }
            String actions = actionSequence.toJsonArray().toString();
            try {
                record.put("scene_name", sceneName);
                record.put("condition_name", conditionName);
                record.put("is_trigger", true);
                record.put("is_common", false);
                record.put("is_scene_condition", true);
                record.put("items", items);
                if (!TextUtils.isEmpty(actions)) {
                    record.put("actions", actions);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sceneRecords.add(record);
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
            // Both lists are cleared after writing, so each scene's output holds only its own
            // entries.
            this.writer.writeSceneRecord(sceneRecords, records, sceneRunner);
            sceneRecords.clear();
            records.clear();
        }
    }

    @Override
    public final void onConditionChecked(SceneRunner sceneRunner, ActionSequence actionSequence, boolean passed) {
        String items;
        // Only failed conditions are recorded here. Passing ones are recorded through
        // onConditionTriggered and onConditionActionsDone together with their actions.
        if (this.enabled && !passed) {
            JSONObject record = new JSONObject();
            String sceneName = sceneRunner.name;
            String conditionName = actionSequence.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                items = itemList.toJson().toString();
            } else {
                items = "";
            }
            try {
                record.put("scene_name", sceneName);
                record.put("condition_name", conditionName);
                record.put("is_trigger", false);
                record.put("is_common", false);
                record.put("is_scene_condition", false);
                record.put("items", items);
                if (!TextUtils.isEmpty(null)) {
                    record.put("actions", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.records.add(record);
        }
    }

    @Override
    public final void onConditionActionsDone(SceneRunner sceneRunner, ActionSequence actionSequence) {
        ListenerCallback listenerCallback = this.listener;
        if (listenerCallback != null) {
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).onTaskEvent(3, this.runCount, sceneRunner.name, actionSequence.name);
        }
        // currentRecord is set only by onConditionTriggered while enabled. An end without a matching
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
            ((ShellRunnerRpcService.TaskRun.TaskEventListener) listenerCallback).onTaskEvent(1, this.runCount, sceneRunner.name, null);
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
    public final void onSceneConditionChecked(SceneRunner sceneRunner, ActionSequence actionSequence, boolean passed) {
        String items;
        if (this.enabled) {
            JSONObject record = new JSONObject();
            String sceneName = sceneRunner.name;
            ActionOptions itemList = actionSequence.options;
            if (itemList != null) {
                items = itemList.toJson().toString();
            } else {
                items = "";
            }
            try {
                record.put("scene_name", sceneName);
                record.put("condition_name", actionSequence.name);
                record.put("is_trigger", passed);
                record.put("is_common", false);
                record.put("is_scene_condition", true);
                record.put("items", items);
                if (!TextUtils.isEmpty(null)) {
                    record.put("actions", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Scene-condition results go to sceneRecords, where a later onSceneActions attaches
            // actions to the last entry.
            this.sceneRecords.add(record);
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

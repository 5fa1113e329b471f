/*
 * Turns a label-click entry of the editor's JSON into a LabelStep and writes it back. The
 * constructor reads the label id, the label text, the similarity, the optional search and offset
 * variables and the click settings. createAction passes the label text and the settings to a new
 * step and looks up the variables in the task by id. The label id is only used by
 * checkLabelUseage, the comparison and the JSON, and useModel reports that this action needs the
 * model.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.LabelStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Clicks the centre of the best box the detection model finds for a label in the search rects.
 */
public class EditorLabelAction extends IEditorAction implements ActionMarker {
    /**
     * Id of the label entry; only usage checks, comparison and JSON read it, never the step.
     */
    private String mLabelId;
    /**
     * Label text given to the step and shown in the brief.
     */
    private String mLabel;
    /**
     * Read with optDouble and no has() check, so a missing "sim" becomes NaN.
     */
    private double mSim;
    private EditorVariable mSearch;
    private EditorVariable mDeviation;
    private double mPressTime = 0.0;
    /**
     * Starts at one click, so a spec without "click_times" clicks once.
     */
    private int mTimes = 1;
    private double mInterval = 0.0;

    public EditorLabelAction(EditorScript script, JSONObject json) {
        super(script, json);
        mLabelId = json.optString("label_id");
        mLabel = json.optString("label");
        mSim = json.optDouble("sim");
        // Search and offset are optional and stay null when their keys are absent.
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("deviation_id")) mDeviation = script.getVariable(json.optString("deviation_id"));
        // The has() checks keep the defaults for missing keys instead of optDouble's NaN or
        // optInt's 0.
        if (json.has("press_time")) mPressTime = json.optDouble("press_time");
        if (json.has("click_times")) mTimes = json.optInt("click_times");
        if (json.has("interval")) mInterval = json.optDouble("interval");
    }

    /**
     * Blank action: label id, label text and variables stay null, and the similarity is 0.0.
     */
    public EditorLabelAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 18;
    }

    @Override
    public Action createAction(AETask task) {
        LabelStep step = new LabelStep();
        step.postpone = mPostpone;
        step.pressTime = mPressTime;
        step.times = mTimes;
        step.interval = mInterval;
        // The step receives the label text, not its id.
        step.label = mLabel;
        step.similarity = mSim;
        // A null search or offset leaves that field of the step at its default.
        if (mSearch != null) step.search = task.getVariable(mSearch.getId());
        if (mDeviation != null) step.deviation = task.getVariable(mDeviation.getId());
        return step;
    }

    @Override
    public String detail() {
        // Colours the label text for the brief.
        return mScript.getContext().getString(R.string.label_action_brief, IoUtils.colorText(mLabel, "#EFBD34"));
    }

    @Override
    public boolean checkColorUseage(String id) {
        return false;
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return false;
    }

    @Override
    public boolean checkImageUseage(String id) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String id) {
        // Matches on the label id only, not on the label text.
        return mLabelId != null && mLabelId.equals(id);
    }

    @Override
    public boolean checkVariableUseage(String id) {
        // The search and offset variables are the only ones this action can use.
        return (mSearch != null && mSearch.getId().equals(id)) || (mDeviation != null && mDeviation.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorLabelAction that = (EditorLabelAction) item;
        // Doubles are compared with Double.compare, so two NaN similarities match.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && Objects.equals(mLabelId, that.mLabelId)
                && Objects.equals(mLabel, that.mLabel)
                && Double.compare(mSim, that.mSim) == 0
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && EditorVariable.checkSameVariable(mDeviation, that.mDeviation)
                && Double.compare(mPressTime, that.mPressTime) == 0
                && mTimes == that.mTimes
                && Double.compare(mInterval, that.mInterval) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLabelId, mLabel, mSim, mSearch, mDeviation, mPressTime, mTimes, mInterval);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // With a null id or label, as in a blank action, org.json's put removes the key
            // instead of storing null.
            json.put("label_id", mLabelId);
            json.put("label", mLabel);
            json.put("sim", mSim);
            if (mSearch != null) {
                // Marks each referenced variable as used before writing its id.
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mDeviation != null) {
                mDeviation.setUsed();
                json.put("deviation_id", mDeviation.getId());
            }
            json.put("press_time", mPressTime);
            json.put("click_times", mTimes);
            json.put("interval", mInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean useModel() {
        return true;
    }
}

/*
 * Turns a click-text entry of the editor's JSON into a runnable ClickTextStep and writes it back
 * to the same JSON keys. The JSON constructor fills the fields, and createAction copies them into
 * a fresh step, looking up each referenced variable in the running task by id. The usage checks
 * let the editor find which variables this action refers to. cvsEquals compares every setting, and
 * toJson marks referenced variables as used while writing their ids.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorTextInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.ClickTextStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Clicks the first text line OCR reads in the spec's region that compares with its text variable as
 * the spec asks.
 */
public class EditorClickTextAction extends IEditorAction implements ActionMarker {
    /**
     * Null when "text_info" is absent or the action was made blank; then no text info reaches the
     * step and detail shows an empty name.
     */
    private EditorTextInfo mTextInfo;
    private EditorVariable mDeviation;
    private double mPressTime = 0.0;
    /**
     * Starts at one click, so a spec without "click_times" still clicks once.
     */
    private int mTimes = 1;
    private double mInterval = 0.0;

    public EditorClickTextAction(EditorScript script, JSONObject json) {
        super(script, json);
        // The has() checks keep the field defaults for missing keys; without them org.json's
        // optDouble would give NaN and optInt would give 0 clicks.
        if (json.has("text_info")) mTextInfo = new EditorTextInfo(script, json.optJSONObject("text_info"));
        if (json.has("deviation_id")) mDeviation = script.getVariable(json.optString("deviation_id"));
        if (json.has("press_time")) mPressTime = json.optDouble("press_time");
        if (json.has("click_times")) mTimes = json.optInt("click_times");
        if (json.has("interval")) mInterval = json.optDouble("interval");
    }

    /**
     * Blank action for the editor: text info and deviation stay null, and the numbers keep their
     * defaults (0.0, 1, 0.0).
     */
    public EditorClickTextAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public Action createAction(AETask task) {
        // A new step is built on every call, so changing the step never changes this editor
        // action.
        ClickTextStep step = new ClickTextStep();
        step.postpone = mPostpone;
        step.pressTime = mPressTime;
        step.times = mTimes;
        step.interval = mInterval;
        if (mTextInfo != null) step.textInfo = mTextInfo.toTextInfo(task);
        // The variable is looked up by id in the task, so the step works on the task's own copy
        // rather than the editor's.
        if (mDeviation != null) step.deviation = task.getVariable(mDeviation.getId());
        return step;
    }

    @Override
    public String detail() {
        // Shows the text variable's info in colour, or an empty string when the text info or its
        // variable is missing.
        return mScript.getContext().getString(R.string.click_text_brief, IoUtils.colorText(mTextInfo != null && mTextInfo.getTextVariable() != null ? mTextInfo.getTextVariable().getInfo() : "", "#2C55B7"));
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
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        // True if the id is used anywhere inside the text info or is the deviation variable's id.
        return (mTextInfo != null && mTextInfo.checkVariableUseage(id)) || (mDeviation != null && mDeviation.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorClickTextAction that = (EditorClickTextAction) item;
        // Doubles are compared with Double.compare, so NaN matches NaN and 0.0 differs from -0.0.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVS(mTextInfo, that.mTextInfo)
                && EditorVariable.checkSameVariable(mDeviation, that.mDeviation)
                && Double.compare(mPressTime, that.mPressTime) == 0
                && mTimes == that.mTimes
                && Double.compare(mInterval, that.mInterval) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTextInfo, mDeviation, mPressTime, mTimes, mInterval);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        // The base class writes the shared fields, and this method adds only its own keys.
        JSONObject json = super.toJson(isShare);
        try {
            if (mTextInfo != null) json.put("text_info", mTextInfo.toJson());
            if (mDeviation != null) {
                // The variable is marked as used before its id is written, so a save keeps track
                // of every variable it refers to.
                mDeviation.setUsed();
                json.put("deviation_id", mDeviation.getId());
            }
            // The numbers are written even at their defaults, so a reload gives the same values
            // back.
            json.put("press_time", mPressTime);
            json.put("click_times", mTimes);
            json.put("interval", mInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

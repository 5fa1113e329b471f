/*
 * Editor-side model of a tap: a target variable, an optional deviation variable, press time, tap
 * count and interval between taps. The JSON constructor reads each optional field only when its
 * key is present, so the field defaults survive. createAction copies the numbers and postpone into
 * a TapStep and resolves both variables in the task by id. toJson writes every number back and
 * marks the referenced variables as used.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.TapStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Taps the point a point or crop variable names (a crop's target, or its rect's centre).
 */
public class EditorTapAction extends IEditorAction implements ActionMarker {
    private EditorVariable mVariable;
    /**
     * Optional second variable, passed to the step as its deviation. It is null when
     * "deviation_id" is absent or unknown.
     */
    private EditorVariable mDeviation;
    /**
     * Together with the next two fields this gives defaults of a 0 s press, 1 tap and 0 s between
     * taps, so a JSON with none of these keys yields a plain single tap.
     */
    private double mPressTime = 0.0;
    private int mTimes = 1;
    private double mInterval = 0.0;

    public EditorTapAction(EditorScript script, JSONObject json) {
        super(script, json);
        mVariable = script.getVariable(json.optString("var_id"));
        // Guarded by has(), so a missing key leaves mDeviation null without a lookup.
        if (json.has("deviation_id")) mDeviation = script.getVariable(json.optString("deviation_id"));
        if (json.has("press_time")) mPressTime = json.optDouble("press_time");
        // The JSON key "click_times" maps to mTimes. A non-numeric value gives optInt's 0, while a
        // missing key keeps 1.
        if (json.has("click_times")) mTimes = json.optInt("click_times");
        if (json.has("interval")) mInterval = json.optDouble("interval");
    }

    public EditorTapAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Action createAction(AETask task) {
        TapStep step = new TapStep();
        step.postpone = mPostpone;
        step.pressTime = mPressTime;
        step.times = mTimes;
        step.interval = mInterval;
        // Variables are resolved by id in the task, so the step uses the task's own instances, not
        // the editor's.
        if (mVariable != null) step.variable = task.getVariable(mVariable.getId());
        if (mDeviation != null) step.deviation = task.getVariable(mDeviation.getId());
        return step;
    }

    @Override
    public String detail() {
        // Only the target appears in the brief; deviation, timing and count are not shown.
        String variable = IoUtils.colorText(mVariable != null ? mVariable.getInfo() : "", "#349FEF");
        return mScript.getContext().getString(R.string.tap_brief, variable);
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
        // Either the target or the deviation makes the id count as used.
        return (mVariable != null && mVariable.getId().equals(id)) || (mDeviation != null && mDeviation.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorTapAction that = (EditorTapAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0 && Double.compare(mPressTime, that.mPressTime) == 0
                && mTimes == that.mTimes && Double.compare(mInterval, that.mInterval) == 0
                && EditorVariable.checkSameVariable(mVariable, that.mVariable) && isSameCVS(mDeviation, that.mDeviation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVariable, mDeviation, mPressTime, mTimes, mInterval);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mVariable != null) {
                mVariable.setUsed();
                json.put("var_id", mVariable.getId());
            }
            if (mDeviation != null) {
                mDeviation.setUsed();
                json.put("deviation_id", mDeviation.getId());
            }
            // The three numbers are always written, so defaults are saved explicitly.
            json.put("press_time", mPressTime);
            json.put("click_times", mTimes);
            json.put("interval", mInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Reads a colour-click action from JSON, resolving its colour and its optional search and
 * deviation variables to the script's own objects while it is built, and writes them back as ids.
 * createAction looks the same ids up again on the task, so the task must already hold its colours
 * and variables. toJson marks each variable it writes as used, which lets clearEmptyVariable keep
 * them.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorColorInfo;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.ClickColorStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Clicks the first pixel of a script colour found in the search rects.
 */
public class EditorClickColorAction extends IEditorAction implements ActionMarker {
    private EditorColorInfo mColor;
    private EditorVariable mSearch;
    private EditorVariable mDeviation;
    private double mPressTime = 0.0;
    private int mTimes = 1;
    private double mInterval = 0.0;

    public EditorClickColorAction(EditorScript script, JSONObject json) {
        super(script, json);
        // getColor returns null for an unknown id, leaving the action without a colour, and the
        // step then gets none either.
        mColor = script.getColor(json.optString("color_id"));
        // Each variable is looked up only when its key is present; getVariable may give null, or a
        // new empty variable when the script allows empty variables.
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("deviation_id")) mDeviation = script.getVariable(json.optString("deviation_id"));
        // Absent keys keep the field defaults: a press time of 0, one click and an interval of 0.
        if (json.has("press_time")) mPressTime = json.optDouble("press_time");
        if (json.has("click_times")) mTimes = json.optInt("click_times");
        if (json.has("interval")) mInterval = json.optDouble("interval");
    }

    public EditorClickColorAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 21;
    }

    @Override
    public Action createAction(AETask task) {
        ClickColorStep step = new ClickColorStep();
        step.postpone = mPostpone;
        step.pressTime = mPressTime;
        step.times = mTimes;
        step.interval = mInterval;
        // References are resolved again on the task by id instead of passing the editor objects,
        // so a step only gets what createTask has already added to the task.
        if (mColor != null) step.color = task.findColorById(mColor.getId());
        if (mSearch != null) step.search = task.getVariable(mSearch.getId());
        if (mDeviation != null) step.deviation = task.getVariable(mDeviation.getId());
        return step;
    }

    @Override
    public String detail() {
        // With no colour the name shown is empty; this needs the script to have a context.
        return mScript.getContext().getString(R.string.click_color_brief, IoUtils.colorText(mColor != null ? mColor.getName() : "", "#EFBD34"));
    }

    @Override
    public boolean checkColorUseage(String id) {
        return (mColor != null && mColor.getId().equals(id));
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
        // True when id names either the search or the deviation variable.
        return (mSearch != null && mSearch.getId().equals(id)) || (mDeviation != null && mDeviation.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorClickColorAction that = (EditorClickColorAction) item;
        // The colour goes through isSameCVS and both variables through checkSameVariable, while
        // the doubles use Double.compare so NaN matches NaN.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVS(mColor, that.mColor)
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && EditorVariable.checkSameVariable(mDeviation, that.mDeviation)
                && Double.compare(mPressTime, that.mPressTime) == 0
                && mTimes == that.mTimes
                && Double.compare(mInterval, that.mInterval) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mColor, mSearch, mDeviation, mPressTime, mTimes, mInterval);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mColor != null) json.put("color_id", mColor.getId());
            if (mSearch != null) {
                // setUsed is called only for a variable that is actually written, so an action
                // without a search or deviation variable marks nothing.
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mDeviation != null) {
                mDeviation.setUsed();
                json.put("deviation_id", mDeviation.getId());
            }
            // The three numbers are always written, even at their defaults, so reading back never
            // depends on the field initialisers.
            json.put("press_time", mPressTime);
            json.put("click_times", mTimes);
            json.put("interval", mInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Editor-side model of a slide gesture between the points held by two variables. The JSON gives
 * "from_id", "to_id" and an optional "duration". createAction copies postpone and duration and
 * resolves both variables in the task by id, and toJson writes them back, marking each present
 * variable as used. Either end may be null, and that end of the step is then left unset.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.SlideStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Slides one finger from the point of one variable to that of another over duration seconds.
 */
public class EditorSlideAction extends IEditorAction implements ActionMarker {
    /**
     * Start and end points; each is null if its id is unknown to the script.
     */
    private EditorVariable mFrom;
    private EditorVariable mTo;
    /**
     * Seconds for the slide. It stays 0.3 when the JSON has no "duration" key and after the short
     * constructor.
     */
    private double mDuration = 0.3;

    public EditorSlideAction(EditorScript script, JSONObject json) {
        super(script, json);
        mFrom = script.getVariable(json.optString("from_id"));
        mTo = script.getVariable(json.optString("to_id"));
        // Read only when present, so a JSON without the key keeps the 0.3 default instead of the
        // NaN that optDouble returns for a missing key.
        if (json.has("duration")) mDuration = json.optDouble("duration");
    }

    public EditorSlideAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public Action createAction(AETask task) {
        SlideStep step = new SlideStep();
        step.postpone = mPostpone;
        step.duration = mDuration;
        if (mFrom != null) step.from = task.getVariable(mFrom.getId());
        if (mTo != null) step.to = task.getVariable(mTo.getId());
        return step;
    }

    @Override
    public String detail() {
        // Both ends are shown in the same colour, and a missing end becomes an empty string.
        return mScript.getContext().getString(R.string.slide_brief, IoUtils.colorText(mFrom != null ? mFrom.getInfo() : "", "#349FEF"), IoUtils.colorText(mTo != null ? mTo.getInfo() : "", "#349FEF"));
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
        // True if either endpoint has this id.
        return (mFrom != null && mFrom.getId().equals(id)) || (mTo != null && mTo.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorSlideAction that = (EditorSlideAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0
                && EditorVariable.checkSameVariable(mFrom, that.mFrom)
                && EditorVariable.checkSameVariable(mTo, that.mTo)
                && Double.compare(mDuration, that.mDuration) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFrom, mTo, mDuration);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mFrom != null) {
                mFrom.setUsed();
                json.put("from_id", mFrom.getId());
            }
            if (mTo != null) {
                mTo.setUsed();
                json.put("to_id", mTo.getId());
            }
            // Duration is always written, so the default round-trips as 0.3.
            json.put("duration", mDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.DetectionAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds while the detection model sees a label scoring at least sim inside the search rects
 * (state 1), or while it does not (state 2).
 */
public class EditorLabelCondition extends IEditorCondition {
    private String mLabelId;
    private String mLabel;
    private double mSim;
    private EditorVariable mSearch;
    private int mState = 1;
    private double mTimeout = 0.0;
    private boolean mResetTimeout;

    public EditorLabelCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mLabelId = json.optString("label_id");
        mLabel = json.optString("label");
        mSim = json.optDouble("sim");
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("state")) mState = json.optInt("state");
        if (json.has("timeout")) mTimeout = json.optDouble("timeout");
        mResetTimeout = json.optBoolean("reset_timeout");
    }

    public EditorLabelCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        DetectionAction condition = new DetectionAction();
        condition.relation = mRelation;
        condition.condition = mState;
        condition.confirmTime = mTimeout;
        condition.resetTimeout = mResetTimeout;
        condition.labelName = mLabel;
        condition.minScore = mSim;
        if (mSearch != null) condition.regionVariable = task.getVariable(mSearch.getId());
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.label_condition_brief, IoUtils.colorText(mLabel, "#EFBD34"));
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
        return mLabelId != null && mLabelId.equals(id);
    }

    @Override
    public boolean checkVariableUseage(String id) {
        return (mSearch != null && mSearch.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorLabelCondition that = (EditorLabelCondition) item;
        return mRelation == that.mRelation
                && Objects.equals(mLabelId, that.mLabelId)
                && Objects.equals(mLabel, that.mLabel)
                && Double.compare(mSim, that.mSim) == 0
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && mState == that.mState
                && Double.compare(mTimeout, that.mTimeout) == 0
                && mResetTimeout == that.mResetTimeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLabelId, mLabel, mSim, mSearch, mState, mTimeout, mResetTimeout);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("label_id", mLabelId);
            json.put("label", mLabel);
            json.put("sim", mSim);
            if (mSearch != null) {
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            json.put("state", mState);
            json.put("timeout", mTimeout);
            json.put("reset_timeout", mResetTimeout);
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

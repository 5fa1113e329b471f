package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorNodeInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.NodeCountAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds while the number of nodes the node info picks in the search rect compares with the count
 * variable by mode (0 equal, 1 not equal, 2 more, 3 fewer); without a count, while any is found.
 */
public class EditorNodeCondition extends IEditorCondition {
    private EditorNodeInfo mNodeInfo;
    private EditorVariable mSearch;
    private EditorVariable mCount;
    private int mMode;
    private int mState = 1;
    private double mTimeout = 0.0;
    private boolean mResetTimeout;

    public EditorNodeCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mNodeInfo = new EditorNodeInfo(script, json.optJSONObject("node_info"));
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("count_id")) mCount = script.getVariable(json.optString("count_id"));
        mMode = json.optInt("mode");
        if (json.has("state")) mState = json.optInt("state");
        if (json.has("timeout")) mTimeout = json.optDouble("timeout");
        mResetTimeout = json.optBoolean("reset_timeout");
    }

    public EditorNodeCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        NodeCountAction condition = new NodeCountAction();
        condition.relation = mRelation;
        condition.condition = mState;
        condition.confirmTime = mTimeout;
        condition.resetTimeout = mResetTimeout;
        condition.mode = mMode;
        condition.nodeSelector = mNodeInfo.toNodeInfo(task);
        if (mSearch != null) condition.regionVariable = task.getVariable(mSearch.getId());
        if (mCount != null) condition.countVariable = task.getVariable(mCount.getId());
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.node_condition_brief, IoUtils.colorText(mNodeInfo.toString(), "#E0702E"));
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
        return (mNodeInfo != null && mNodeInfo.checkVariableUseage(id)) || (mSearch != null && mSearch.getId().equals(id)) || (mCount != null && mCount.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorNodeCondition that = (EditorNodeCondition) item;
        return mRelation == that.mRelation
                && isSameCVS(mNodeInfo, that.mNodeInfo)
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && EditorVariable.checkSameVariable(mCount, that.mCount)
                && mMode == that.mMode
                && mState == that.mState
                && Double.compare(mTimeout, that.mTimeout) == 0
                && mResetTimeout == that.mResetTimeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNodeInfo, mSearch, mCount, mMode, mState, mTimeout, mResetTimeout);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("node_info", mNodeInfo.toJson());
            if (mSearch != null) {
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mCount != null) {
                mCount.setUsed();
                json.put("count_id", mCount.getId());
            }
            json.put("mode", mMode);
            json.put("state", mState);
            json.put("timeout", mTimeout);
            json.put("reset_timeout", mResetTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

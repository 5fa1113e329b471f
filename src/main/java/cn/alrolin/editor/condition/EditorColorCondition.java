/*
 * Describes a color-based condition that is turned into a CountAction at run time. It holds an
 * optional search variable, an optional color entry, a state code, an optional count variable, a
 * timeout and a reset flag. The JSON constructor resolves ids through the script and may create a
 * new count variable from a literal number, while toJson writes the count back only as a reference
 * or as 0. createCondition copies the plain fields and resolves each set reference by id against
 * the AETask. detail() renders a readable summary whose wording depends on the state code.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorColorInfo;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.CountAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorColorCondition extends IEditorCondition {
    private EditorVariable mSearch;
    private EditorColorInfo mEditorColorInfo;
    private boolean mResetTimeout = false;
    private double mTimeout;
    /**
     * The field default is 4, and detail() knows the codes 256, 512, 4 and 8.
     */
    private int mState = 4;
    private EditorVariable mVariableCount;

    @Override
    public ActionResult createCondition(AETask task) {
        CountAction condition = new CountAction();
        condition.relation = mRelation;
        condition.condition = mState;
        condition.resetTimeout = mResetTimeout;
        // The timeout is passed as confirmTime and the state code as condition.
        condition.confirmTime = mTimeout;

        // The count, search and color references are all optional.
        if (mVariableCount != null) {
            condition.thresholdVariable = task.getVariable(mVariableCount.getId());
        }
        if (mSearch != null) {
            condition.regionVariable = task.getVariable(mSearch.getId());
        }

        if (mEditorColorInfo != null) {
            condition.counter = task.findColorById(mEditorColorInfo.getId());
        }

        return condition;
    }

    public EditorColorCondition(EditorScript script, JSONObject json) {
        super(script, json);

        mSearch = mScript.getVariable(json.optString("search_id"));
        mEditorColorInfo = mScript.getColor(json.optString("color_id"));
        // optInt gives 0 when "state" is absent, replacing the default of 4, and a 0 state matches
        // no case in detail().
        mState = json.optInt("state");

        // A literal "count" wins over "count_id": for {"count": 5} a new variable with value "5"
        // is made and added to the script. toJson later saves it as "count_id", so the literal
        // form turns into a reference on the next save.
        if (json.has("count")) {
            int count = json.optInt("count");
            mVariableCount = new EditorVariable();
            mVariableCount.setValue(String.valueOf(count));
            script.addVariable(mVariableCount);
        } else {
            mVariableCount = mScript.getVariable(json.optString("count_id"));
        }
        // A missing "timeout" keeps 0, and detail() then adds no timeout text. A missing
        // "reset_timeout" reads as false.
        mTimeout = json.optDouble("timeout", mTimeout);
        mResetTimeout = json.optBoolean("reset_timeout");
    }

    public EditorColorCondition(EditorScript script) { super(script); }

    @Override
    public boolean checkImageUseage(String id) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        if (mSearch != null && mSearch.getId().equals(id)) {
            return true;
        } else return mVariableCount != null && mVariableCount.getId().equals(id);
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return false;
    }

    @Override
    public boolean checkColorUseage(String id) {
        return mEditorColorInfo != null && mEditorColorInfo.getId().equals(id);
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return false;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item != null && getClass() == item.getClass()) {
            EditorColorCondition condition = (EditorColorCondition) item;
            // All six fields must match. The count is compared with
            // EditorVariable.checkSameVariable and the two other references with isSameCVS.
            return mResetTimeout == condition.mResetTimeout
                && mRelation == condition.mRelation
                && Double.compare(condition.mTimeout, mTimeout) == 0
                && mState == condition.mState
                && EditorVariable.checkSameVariable(mVariableCount, condition.mVariableCount)
                && EditorItem.isSameCVS(mSearch, condition.mSearch)
                && EditorItem.isSameCVS(mEditorColorInfo, condition.mEditorColorInfo);
        }
        return false;
    }

    @Override
    public String detail() {
        String name;
        int color;

        // Without a color entry the name reads "UNKNOWN" and the color is 0, which renders as
        // "#000000".
        if (mEditorColorInfo != null) {
            name = mEditorColorInfo.getName();
            color = mEditorColorInfo.getIntColor();
        } else {
            name = "UNKNOWN";
            color = 0;
        }
        // The mask keeps only the low 24 bits and drops the top byte: 0xFF00FF80 gives 0x00FF80
        // and formats as "#00FF80".
        String colorStr = String.format("#%06X", 0xFFFFFF & color);
        name = IoUtils.colorText(name, colorStr);

        // Falls back to the text "0" when no count variable is set.
        String count = "0";
        if (mVariableCount != null) {
            count = mVariableCount.getValue();
        }

        String condition = "";
        String state;
        // 256 and 512 use the count brief with name, state text and count, while 4 and 8 use the
        // state brief with name and state text only. Any other code leaves condition empty.
        switch (mState) {
            case 256:
                state = IoUtils.colorText(mScript.getContext().getString(R.string.state_morethan), "#8A23B5");
                condition = mScript.getContext().getString(R.string.color_count_brief, name, state, count);
                break;
            case 512:
                state = IoUtils.colorText(mScript.getContext().getString(R.string.state_lessthan), "#8A23B5");
                condition = mScript.getContext().getString(R.string.color_count_brief, name, state, count);
                break;
            case 4:
                state = IoUtils.colorText(mScript.getContext().getString(R.string.state_change), "#8A23B5");
                condition = mScript.getContext().getString(R.string.color_state_brief, name, state);
                break;
            case 8:
                state = IoUtils.colorText(mScript.getContext().getString(R.string.state_unchange), "#8A23B5");
                condition = mScript.getContext().getString(R.string.color_state_brief, name, state);
                break;
        }
        // Only a positive timeout appends the over_time text. For example, 2.5 adds the text built
        // from IoUtils.formatNumber(2.5).
        if (mTimeout > 0.0) {
            condition = condition + mScript.getContext().getString(R.string.over_time, IoUtils.formatNumber(mTimeout));
        }
        return condition;
    }

    public EditorVariable getSearch() {
        return mSearch;
    }

    public void setSearch(EditorVariable search) {
        mSearch = search;
    }

    public EditorColorInfo getEditorColorInfo() {
        return mEditorColorInfo;
    }

    public void setEditorColorInfo(EditorColorInfo editorColorInfo) {
        mEditorColorInfo = editorColorInfo;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isResetTimeout() {
        return mResetTimeout;
    }

    public void setResetTimeout(boolean resetTimeout) {
        mResetTimeout = resetTimeout;
    }

    public double getTimeout() {
        return mTimeout;
    }

    public void setTimeout(double timeout) {
        mTimeout = timeout;
    }

    public EditorVariable getVariableCount() {
        return mVariableCount;
    }

    public void setVariableCount(EditorVariable count) {
        this.mVariableCount = count;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // Search and color ids are written only when set, while state, timeout and reset flag
            // are always written.
            if (mSearch != null) {
                // Search and count variables are marked used when saved, while the color entry is
                // written by id only.
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mEditorColorInfo != null) {
                json.put("color_id", mEditorColorInfo.getId());
            }
            json.put("state", mState);
            if (mVariableCount != null) {
                mVariableCount.setUsed();
                json.put("count_id", mVariableCount.getId());
            } else {
                // With no count variable a literal 0 is saved, which the constructor later reads
                // back as a new variable with value "0".
                json.put("count", 0);
            }
            json.put("timeout", mTimeout);
            json.put("reset_timeout", mResetTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int hashCode() {
        // Hashes every field cvsEquals compares except the relation.
        return Objects.hash(mSearch, mEditorColorInfo, mResetTimeout, mTimeout, mState, mVariableCount);
    }
}

package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.TimerAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds when a timer variable is due.
 */
public class EditorTimerCondition extends IEditorCondition {
    private EditorVariable mTimer;

    public EditorTimerCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mTimer = script.getVariable(json.optString("variable_id"));
    }

    public EditorTimerCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        TimerAction condition = new TimerAction();
        condition.relation = mRelation;
        condition.target = task.getVariable(mTimer.getId());
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.timer_condition_brief, IoUtils.colorText(mTimer != null ? mTimer.getInfo() : "", "#349FEF"));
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
        return (mTimer != null && mTimer.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorTimerCondition that = (EditorTimerCondition) item;
        return mRelation == that.mRelation
                && EditorVariable.checkSameVariable(mTimer, that.mTimer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTimer);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mTimer != null) {
                mTimer.setUsed();
                json.put("variable_id", mTimer.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

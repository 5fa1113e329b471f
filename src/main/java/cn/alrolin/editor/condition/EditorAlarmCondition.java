/*
 * Wraps one EditorAlarm as a condition. The JSON constructor resolves "variable_id" through the
 * script's alarm lookup, and toJson marks the alarm used and writes that id back. createCondition
 * builds a TimeWindowAction carrying the inherited relation and the task variable with the alarm's
 * id. detail() shows the alarm's time of day inside the R.string.alerm_brief text.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorAlarm;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionBase;
import task.actions.ActionResult;
import task.actions.TimeWindowAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorAlarmCondition extends IEditorCondition {
    private EditorAlarm mAlarm;

    @Override
    public ActionResult createCondition(AETask task) {
        ActionBase condition = new TimeWindowAction();
        condition.relation = mRelation;
        // The alarm is fetched through getVariable, so the task must hold it under the same id the
        // editor alarm carries. mAlarm must be set before this runs.
        condition.target = task.getVariable(mAlarm.getId());
        return condition;
    }

    public EditorAlarmCondition(EditorScript script, JSONObject json) {
        super(script, json);

        // getAlarm returns only an EditorAlarm or null, so the cast cannot fail.
        mAlarm = (EditorAlarm) script.getAlarm(json.optString("variable_id"));
    }

    public EditorAlarmCondition(EditorScript script) { super(script); }

    @Override
    public boolean checkImageUseage(String id) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        return mAlarm != null && mAlarm.getId().equals(id);
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return false;
    }

    @Override
    public boolean checkColorUseage(String id) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return false;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item != null && getClass() == item.getClass()) {
            EditorAlarmCondition condition = (EditorAlarmCondition) item;
            // Two conditions match only when the classes are identical, the relations are equal
            // and the alarms pass isSameCVS.
            return mRelation == condition.mRelation
                && EditorItem.isSameCVS(mAlarm, condition.mAlarm);
        }
        return false;
    }

    @Override
    public String detail() {
        String time = IoUtils.colorText(mAlarm.getTimeOfDay(), "#349FEF");
        return mScript.getContext().getString(R.string.alerm_brief, time);
    }

    public EditorAlarm getAlarm() {
        return mAlarm;
    }

    public void setAlarm(EditorAlarm alarm) {
        this.mAlarm = alarm;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // A saved condition always marks its alarm used before writing the alarm's id.
            mAlarm.setUsed();
            json.put("variable_id", mAlarm.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int hashCode() {
        // Only the alarm feeds the hash; the relation, though compared in cvsEquals, does not.
        return Objects.hash(mAlarm);
    }
}

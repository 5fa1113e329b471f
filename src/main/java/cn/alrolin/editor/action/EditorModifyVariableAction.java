/*
 * Editor-side model of an action that changes a variable at run time, described by an operation
 * code, a target variable and an optional source variable. The JSON constructor reads the keys
 * var_id, modify_id and action, and toJson writes them back. createAction copies the code into a
 * VariableOperationAction and resolves both variables to the task's variables by id. detail picks
 * its summary text from the code: 1 to 3 reset, decrease or increase, 4 assigns a value or another
 * variable, and 5 and 6 start or stop a timer or alarm.
 */
package cn.alrolin.editor.action;

import android.text.TextUtils;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.VariableOperationAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorModifyVariableAction extends IEditorAction {

    private EditorVariable mEditorVariable; // brain, timer, alarm
    /**
     * Operation code, passed to the runtime action unchanged; detail knows codes 1 to 6 and shows
     * an empty summary for any other value.
     */
    private int mAction;
    private EditorVariable mModifyVariable; // value or brain

    public EditorModifyVariableAction(EditorScript script) {
        super(script);
    }

    public EditorModifyVariableAction(EditorScript script, JSONObject object) {
        super(script, object);
        // The target is looked up in the script while loading, so the script's variables must be
        // loaded first.
        this.mEditorVariable = script.getVariable(object.optString("var_id"));
        if (object.has("modify_id")) {
            this.mModifyVariable = script.getVariable(object.optString("modify_id"));
        }
        // optInt gives 0 for a missing key, which detail treats as an unknown code and summarises
        // as an empty string.
        this.mAction = object.optInt("action");
    }

    @Override
    public Action createAction(AETask task) {
        VariableOperationAction action = new VariableOperationAction();
        action.operation = this.mAction;
        // The target is dereferenced without a null check here, unlike in toJson and detail, so it
        // must be set before the action runs.
        action.variable = task.getVariable(this.mEditorVariable.getId());
        // The source variable is optional; without one the runtime action's modifyVariable is left
        // as is.
        if (this.mModifyVariable != null) {
            action.modifyVariable = task.getVariable(this.mModifyVariable.getId());
        }
        return action;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public JSONObject toJson(boolean full) {
        JSONObject object = super.toJson(full);
        try {
            // A null target simply leaves var_id out of the JSON; the JSON constructor would then
            // look up an empty id.
            if (this.mEditorVariable != null) {
                this.mEditorVariable.setUsed();
                object.put("var_id", this.mEditorVariable.getId());
            }
            if (this.mModifyVariable != null) {
                this.mModifyVariable.setUsed();
                object.put("modify_id", this.mModifyVariable.getId());
            }
            // The code is always written, so a round trip keeps it even when no variable is set.
            object.put("action", this.mAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean checkColorUseage(String colorId) {
        return false;
    }

    @Override
    public boolean checkGestureUseage(String gestureId) {
        return false;
    }

    @Override
    public boolean checkImageUseage(String imageId) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String label) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String vid) {
        if (this.mEditorVariable != null && this.mEditorVariable.getId().equals(vid)) {
            return true;
        }
        return this.mModifyVariable != null && this.mModifyVariable.getId().equals(vid);
    }

    @Override
    public String detail() {
        String brief;
        // Starts with a coloured "unknown" placeholder, so the summary still formats when no
        // target is set.
        String variable = IoUtils.colorText(mScript.getContext().getString(R.string.unknown), "#349FEF");
        if (this.mEditorVariable != null) {
            variable = IoUtils.colorText(this.mEditorVariable.getName(), "#349FEF");
        }
        switch (this.mAction) {
            case 1: brief = mScript.getContext().getString(R.string.reset_brain_brief, variable); break;
            case 2: brief = mScript.getContext().getString(R.string.brain_decrease_brief, variable); break;
            case 3: brief = mScript.getContext().getString(R.string.brain_increase_brief, variable); break;
            // Assignment has three forms: no source gives the null-value text; a named source is
            // shown as a variable by its name; an unnamed source is shown as a literal through its
            // value, for example an unnamed source holding "5" shows 5, and an empty value shows
            // the null-value text.
            case 4: {
                String value;
                if (this.mModifyVariable == null) {
                    value = IoUtils.colorText(mScript.getContext().getString(R.string.null_val), "#2C55B7");
                    brief = mScript.getContext().getString(R.string.modify_value_brief, variable, value);
                } else {
                    if (this.mModifyVariable.hasName()) {
                        value = IoUtils.colorText(this.mModifyVariable.getName(), "#349FEF");
                        brief = mScript.getContext().getString(R.string.modify_brain_brief, variable, value);
                    } else {
                        value = this.mModifyVariable.getValue();
                        value = IoUtils.colorText(TextUtils.isEmpty(value) ? mScript.getContext().getString(R.string.null_val) : value, "#2C55B7");
                        brief = mScript.getContext().getString(R.string.modify_value_brief, variable, value);
                    }
                }
                break;
            }
            case 5:
                // Only a target whose getType() is 3 gets the timer wording; any other type, or a
                // null target, gets the alarm wording.
                if (this.mEditorVariable != null && this.mEditorVariable.getType() == 3) {
                    brief = mScript.getContext().getString(R.string.timer_start_brief, variable);
                } else {
                    brief = mScript.getContext().getString(R.string.alarm_start_brief, variable);
                }
                break;
            case 6:
                // Same type test as the start case, so start and stop always describe the same
                // kind of variable.
                if (this.mEditorVariable != null && this.mEditorVariable.getType() == 3) {
                    brief = mScript.getContext().getString(R.string.timer_stop_brief, variable);
                } else {
                    brief = mScript.getContext().getString(R.string.alarm_stop_brief, variable);
                }
                break;
            default:
                // Unknown codes produce an empty summary rather than an error.
                brief = "";
        }
        return brief;
    }

    @Override
    public boolean cvsEquals(EditorItem object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        EditorModifyVariableAction that = (EditorModifyVariableAction) object;
        // The target is compared with isSameCVS and the source with checkSameVariable, so an
        // unnamed source holding a literal is judged by the rules of that method.
        return mAction == that.mAction &&
                isSameCVS(mEditorVariable, that.mEditorVariable) &&
                EditorVariable.checkSameVariable(mModifyVariable, that.mModifyVariable);
    }

    public int getAction() {
        return this.mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public EditorVariable getEditorVariable() {
        return this.mEditorVariable;
    }

    public void setEditorVariable(EditorVariable var) {
        this.mEditorVariable = var;
    }

    public EditorVariable getModifyVariable() {
        return this.mModifyVariable;
    }

    public void setModifyVariable(EditorVariable var) {
        this.mModifyVariable = var;
    }

    @Override
    public int hashCode() {
        // Hashes the fields cvsEquals compares, but uses the variables' own hashCode rather than
        // those comparison helpers.
        return Objects.hash(mEditorVariable, mModifyVariable, mAction);
    }
}

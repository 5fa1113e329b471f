/*
 * Editor-side model of a reset step. It loads the ids under "var_list" into script variables,
 * turns them into a runtime ResetStep by resolving each id again in the task, and writes the same
 * ids back out. The variable id is the link between the edited script and the running task.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;

import action.Action;
import action.ResetStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Resets the listed variables to their defaults (timers and alarms start again); with none listed,
 * every variable of the task.
 */
public class EditorResetAction extends IEditorAction {
    /**
     * Variables to reset, in JSON order. Ids the script does not know are dropped at load, so the
     * list holds no nulls. It is empty for the short constructor or when "var_list" is missing.
     */
    private List<EditorVariable> mVariables = new ArrayList<>();

    public EditorResetAction(EditorScript script, JSONObject json) {
        super(script, json);
        JSONArray array = json.optJSONArray("var_list");
        // A missing or non-array "var_list" gives null, and the loop condition then runs zero
        // times.
        for (int i = 0; array != null && i < array.length(); i++) {
            EditorVariable v = script.getVariable(array.optString(i));
            if (v != null) mVariables.add(v);
        }
    }

    public EditorResetAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public Action createAction(AETask task) {
        ResetStep step = new ResetStep();
        // Each editor variable is swapped for the task's own variable with the same id, and the
        // step's list keeps the order of mVariables.
        for (EditorVariable variable : mVariables) {
            step.variables.add(task.getVariable(variable.getId()));
        }
        return step;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.reset_brief);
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
        // True when any listed variable has this id; an empty list gives false.
        return mVariables.stream().anyMatch(v -> v.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorResetAction that = (EditorResetAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVSList(mVariables, that.mVariables);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVariables);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            JSONArray array = new JSONArray();
            for (EditorVariable v : mVariables) {
                // Saving marks each listed variable as used, so serializing changes the variables
                // as well as producing JSON.
                v.setUsed();
                array.put(v.getId());
            }
            json.put("var_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

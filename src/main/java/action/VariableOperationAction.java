/*
 * Applies one of the numbered changes to variable and always returns 0 as its delay. toJson
 * records the step as type 3, with the operation and the variable's current value. An operation
 * number that no case matches changes nothing.
 */
package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.TimeVariable;
import cn.alrolin.framework.base.TimedVariable;
import cn.alrolin.ltlibrary.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a variable. operation: 1 reset to its default, 2 decrease by one, 3 increase by one,
 * 4 assign the other variable's value, 5 start and 6 stop a timer or alarm.
 */
public class VariableOperationAction extends Action {
    public int operation;
    public AEVariable variable;
    public AEVariable modifyVariable;

    @Override
    public double execute(AETask task) {
        // A step with no target variable does nothing.
        if (variable == null) return 0;
        switch (operation) {
            case 1:
                variable.reset(task);
                break;
            case 2:
            case 3: {
                String value = variable.getValue();
                // A value that isn't a number counts as 0, so operation 3 on such a value stores
                // formatNumber(1) and operation 2 stores formatNumber(-1).
                double number = IoUtils.isNumber(value) ? Double.parseDouble(value.trim()) : 0;
                number += operation == 3 ? 1 : -1;
                variable.setValue(task, IoUtils.formatNumber(number));
                break;
            }
            case 4:
                // With no source variable, the target is set to the empty string.
                variable.setValue(task, modifyVariable != null ? modifyVariable.getValue() : "");
                break;
            case 5:
                variable.reset(task);
                break;
            case 6:
                // Stopping clears waiting on a TimedVariable or sets triggered on a TimeVariable;
                // a variable of any other kind is left as it is.
                if (variable instanceof TimedVariable) {
                    ((TimedVariable) variable).waiting = false;
                } else if (variable instanceof TimeVariable) {
                    ((TimeVariable) variable).triggered = true;
                }
                break;
        }
        return 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = record(3, variable != null ? variable.label : "");
        try {
            json.put("operation", operation);
            json.put("value", variable != null ? variable.getValue() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

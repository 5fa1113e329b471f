package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Resets variables to their defaults (timers and alarms start again): the listed ones, or every
 * variable of the task when none is listed.
 */
public class ResetStep extends Action {
    public final ArrayList<AEVariable> variables = new ArrayList<>();

    @Override
    public double execute(AETask task) {
        Iterable<?> targets = variables.isEmpty() ? task.variablesById.values() : variables;
        for (Object variable : targets) {
            if (variable != null) ((AEVariable) variable).reset(task);
        }
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(9, "reset");
    }
}

package action;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

import task.actions.ScriptEngineAction;

/**
 * Runs an action of a JS plugin with its variables, as a plugin condition does.
 */
public class JsPluginStep extends Action {
    public final ScriptEngineAction action = new ScriptEngineAction();
    public double postpone;

    @Override
    public double execute(AETask task) {
        if (action.scriptName != null && task.jsPlugins.containsKey(action.scriptName)) {
            action.execute(task);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = action.toJson();
        try {
            json.put("type", 29);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

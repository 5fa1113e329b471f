package action;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

import task.actions.QuickJsAction;

/**
 * Runs a piece of JavaScript with the task's variables, as a JS condition does.
 */
public class JsStep extends Action {
    public final QuickJsAction script = new QuickJsAction();
    public double postpone;

    @Override
    public double execute(AETask task) {
        script.execute(task);
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = script.toJson();
        try {
            json.put("type", 12);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package action;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

/**
 * Ends the task as finished (stop code 0).
 */
public class FinishStep extends Action {

    @Override
    public double execute(AETask task) {
        task.stop(0);
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(10, "finish");
    }
}

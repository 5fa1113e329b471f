/*
 * Taps the point pointOf resolves from variable, using the step's deviation, press time, repeat
 * count and interval. It returns postpone as the step's delay, and it returns postpone even when
 * no point resolves and nothing is tapped.
 */
package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import org.json.JSONObject;

/**
 * Taps the point a variable names (a crop's target, or its rect's centre).
 */
public class TapStep extends Action {
    public AEVariable variable;
    public AEVariable deviation;
    public double postpone;
    public double pressTime;
    public int times = 1;
    public double interval;

    @Override
    public double execute(AETask task) throws InterruptedException {
        int[] point = pointOf(variable);
        if (point != null) {
            click(task, point[0], point[1], deviation, pressTime, times, interval);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(1, variable != null ? variable.label : "");
    }
}

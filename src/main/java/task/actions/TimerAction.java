package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.TimedVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds when a running timer is due: startMs after it was (re)started, then every endMs. A timer
 * without a period fires once and stops until it is started again.
 */
public final class TimerAction extends ActionBase {

    @Override
    public boolean execute(AETask task) {
        TimedVariable timer = (TimedVariable) target;
        boolean due = false;
        if (timer.waiting && !timer.paused) {
            long now = System.currentTimeMillis();
            if (now - timer.timestamp >= timer.startMs) {
                due = true;
                if (timer.endMs > 0) {
                    // the next time falls endMs from now
                    timer.timestamp = now + timer.endMs - timer.startMs;
                } else {
                    timer.waiting = false;
                }
            }
        }
        itemState = due ? 1 : 2;
        return due;
    }

    @Override
    public JSONObject toJson() {
        TimedVariable timer = (TimedVariable) target;
        JSONObject result = new JSONObject();
        try {
            result.put("type", 3);
            result.put("name", timer.label);
            result.put("item_state", itemState);
            result.put("running", timer.waiting && !timer.paused);
            if (timer.waiting) {
                result.put("remain", Math.max(0, timer.timestamp + timer.startMs - System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemState = 0;
        return result;
    }
}

/*
 * Fires once per time window of the TimeVariable in target. When the current time falls inside the
 * window and the variable is not yet triggered, it marks the variable triggered and returns true.
 * In mode 1 it also sets the variable's deadline to just after the window's end. toJson reports
 * the state as 1 (triggered), 3 (expired) or 2 with the time remaining.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.TimeVariable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeWindowAction extends ActionBase {
    public boolean triggered;

    @Override
    public final boolean execute(AETask task) {
        // target must hold a TimeVariable; any other type fails this cast.
        TimeVariable variable = (TimeVariable)target;

        // Example: a start of 22:00 with a four-hour period at 01:00 picks yesterday's 22:00, so
        // the window ends at 02:00 and 01:00 lies inside it.
        final long curTime = System.currentTimeMillis();
        // The window that started last: today's, or yesterday's before today's start time, so a
        // window that runs past midnight still holds after it.
        final long windowStart = variable.getTodayMillis() > curTime
                ? variable.getTodayMillis() - 24 * 60 * 60 * 1000L : variable.getTodayMillis();
        // The window is inclusive at both ends, from its start up to and including start +
        // periodMillis.
        boolean matches = (curTime >= windowStart && curTime <= windowStart + variable.periodMillis);
        // While the variable stays triggered, every call returns false.
        if (variable.isTriggered()) {
            triggered = false;
        } else {
            triggered = matches;
            if (triggered) {
                variable.triggered = true;
                // The deadline is one millisecond past the window's inclusive end. Example: a
                // window ending at 02:00 gets a deadline of 02:00:00.001.
                if (variable.mode == 1) variable.deadline = windowStart + variable.periodMillis + 1;
            }
        }

        itemState = triggered ? 1 : 2;
        return triggered;
    }

    @Override
    public final JSONObject toJson() {
        TimeVariable variable;
        JSONObject result = new JSONObject();

        try {
            result.put("type", 4);
            result.put("name", target.label);
            result.put("item_state", itemState);
            result.put("triggered", triggered);

            variable = (TimeVariable)target;
            if (variable.isTriggered()) {
                result.put("state", 1);
            } else if (variable.isExpired()) {
                result.put("state", 3);
            } else {
                result.put("state", 2);
                result.put("remain", variable.getTimeUntilNext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared after each report so that every state is sent once.
        itemState = 0;
        return result;
    }

}

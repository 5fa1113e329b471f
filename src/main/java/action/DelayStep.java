package action;

import cn.alrolin.framework.AETask;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits a random time between minDelay and maxDelay milliseconds (minDelay when max is lower).
 */
public class DelayStep extends Action {
    private static final Random RANDOM = new Random();
    public long minDelay;
    public long maxDelay;
    public long lastDelay;

    @Override
    public double execute(AETask task) {
        lastDelay = maxDelay > minDelay ? minDelay + (long) (RANDOM.nextDouble() * (maxDelay - minDelay)) : minDelay;
        return lastDelay / 1000.0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = record(14, "delay");
        try {
            json.put("delay", lastDelay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

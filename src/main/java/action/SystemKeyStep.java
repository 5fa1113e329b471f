package action;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

/**
 * Presses a system key: key is an AccessibilityService GLOBAL_ACTION_* (1 back, 2 home,
 * 3 recents, 4 notifications...).
 */
public class SystemKeyStep extends Action {
    public int key;
    public double postpone;

    @Override
    public double execute(AETask task) {
        task.screenCapturer.pressKey(key);
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(11, String.valueOf(key));
    }
}

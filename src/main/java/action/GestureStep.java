package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.GestureInfo;

import org.json.JSONObject;

/**
 * Plays a recorded gesture and waits until it is done.
 */
public class GestureStep extends Action {
    public GestureInfo gesture;
    public double postpone;

    @Override
    public double execute(AETask task) {
        if (gesture != null) {
            task.screenCapturer.performGesture(gesture, true);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(22, gesture != null ? gesture.getName() : "");
    }
}

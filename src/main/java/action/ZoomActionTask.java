package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.FingerPath;
import cn.alrolin.framework.base.AEVariable;

import java.util.ArrayList;

import org.json.JSONObject;
import org.opencv.core.Point;

/**
 * A two-finger zoom: the first finger moves from the point of variables[0] to that of
 * variables[1], the second from variables[2] to variables[3], both over duration seconds.
 */
public class ZoomActionTask extends Action {
    public AEVariable[] variables;
    public double postpone;
    public double duration;

    @Override
    public double execute(AETask task) {
        ArrayList<FingerPath> fingers = new ArrayList<>();
        for (int f = 0; f < 2; f++) {
            int[] from = pointOf(variables[f * 2]);
            int[] to = pointOf(variables[f * 2 + 1]);
            if (from == null || to == null) return postpone;
            FingerPath range = new FingerPath();
            range.points.add(new Point(from[0], from[1]));
            range.points.add(new Point(to[0], to[1]));
            range.start = 0;
            range.duration = (int) (duration * 1000);
            fingers.add(range);
        }
        task.screenCapturer.dispatchGesture(fingers);
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(8, "zoom");
    }
}

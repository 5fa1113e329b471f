package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.FingerPath;
import cn.alrolin.framework.base.AEVariable;

import java.util.ArrayList;

import org.json.JSONObject;
import org.opencv.core.Point;

/**
 * Slides one finger from the point of one variable to that of another over duration seconds.
 */
public class SlideStep extends Action {
    public AEVariable from;
    public AEVariable to;
    public double duration;
    public double postpone;

    @Override
    public double execute(AETask task) {
        int[] a = pointOf(from);
        int[] b = pointOf(to);
        if (a != null && b != null) {
            FingerPath range = new FingerPath();
            range.points.add(new Point(a[0], a[1]));
            range.points.add(new Point(b[0], b[1]));
            range.start = 0;
            range.duration = (int) (duration * 1000);
            ArrayList<FingerPath> ranges = new ArrayList<>();
            ranges.add(range);
            task.screenCapturer.dispatchGesture(ranges);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(7, "slide");
    }
}

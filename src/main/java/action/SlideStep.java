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
        int[] start = pointOf(from);
        int[] end = pointOf(to);
        if (start != null && end != null) {
            FingerPath range = new FingerPath();
            range.points.add(new Point(start[0], start[1]));
            range.points.add(new Point(end[0], end[1]));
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

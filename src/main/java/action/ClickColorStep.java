package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ColorMatcher;

import org.json.JSONObject;
import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * Clicks the first pixel of a colour (top row first) found in the search rects.
 */
public class ClickColorStep extends Action {
    public ColorMatcher color;
    public AEVariable search;
    public AEVariable deviation;
    public double postpone;
    public double pressTime;
    public int times = 1;
    public double interval;

    /**
     * The first pixel of the colour in the first search rect that holds one, or null.
     */
    public static Point findColor(AETask task, ColorMatcher color, AEVariable search) {
        if (color == null) return null;
        for (Rect rect : searchRects(task, search)) {
            Point point = color.findFirstColorPoint(task.getFrame(), rect);
            if (point != null) return point;
        }
        return null;
    }

    @Override
    public double execute(AETask task) throws InterruptedException {
        Point point = findColor(task, color, search);
        if (point != null) {
            click(task, (int) point.x, (int) point.y, deviation, pressTime, times, interval);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(21, color != null ? color.name : "");
    }
}

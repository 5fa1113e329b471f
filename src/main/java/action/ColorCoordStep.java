package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ColorMatcher;

import org.json.JSONObject;
import org.opencv.core.Point;

/**
 * Saves the first pixel of a colour found in the search rects into a variable as a 1x1 rect; ""
 * when the colour is not there.
 */
public class ColorCoordStep extends Action {
    public AEVariable variable;
    public ColorMatcher color;
    public AEVariable search;

    @Override
    public double execute(AETask task) {
        if (variable == null) return 0;
        Point point = ClickColorStep.findColor(task, color, search);
        variable.setValue(task, point != null ? (int) point.x + "," + (int) point.y + ",1,1" : "");
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(26, variable != null ? variable.label : "");
    }
}

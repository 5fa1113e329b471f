package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.ncnn.Box;

import java.util.List;

import org.json.JSONObject;

/**
 * Clicks the centre of the best box the detection model finds for a label in the search rects.
 */
public class LabelStep extends Action {
    public String label;
    public double similarity;
    public AEVariable search;
    public AEVariable deviation;
    public double postpone;
    public double pressTime;
    public int times = 1;
    public double interval;

    @Override
    public double execute(AETask task) throws InterruptedException {
        List<Box> boxes = FindObjectAction.findBoxes(task, label, similarity, search);
        if (!boxes.isEmpty()) {
            android.graphics.Rect r = boxes.get(0).getRect();
            click(task, r.centerX(), r.centerY(), deviation, pressTime, times, interval);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(18, label);
    }
}

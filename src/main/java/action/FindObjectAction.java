package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.ncnn.Box;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * Saves where the detection model sees a label into a variable: every box of the label scoring at
 * least similarity inside the search rects, best first, or the one at the index.
 */
public class FindObjectAction extends Action {
    public AEVariable variable;
    public AEVariable search;
    public AEVariable deviation;
    public AEVariable indexVariable;
    public boolean saveAll;
    public String label;
    public double similarity;

    /**
     * The label's boxes scoring at least similarity that lie wholly inside a search rect, best
     * first.
     */
    public static List<Box> findBoxes(AETask task, String label, double similarity, AEVariable search) {
        List<Box> boxes = new ArrayList<>();
        Box[] detections = task.getDetections();
        int labelId = task.indexOfLabel(label);
        if (detections == null || labelId < 0) return boxes;
        List<Rect> rects = searchRects(task, search);
        for (Box box : detections) {
            if (box.getLabel() != labelId || box.getScore() < similarity) continue;
            for (Rect r : rects) {
                if (new android.graphics.Rect(r.x, r.y, r.x + r.width, r.y + r.height).contains(box.getRect())) {
                    boxes.add(box);
                    break;
                }
            }
        }
        Collections.sort(boxes, (a, b) -> Double.compare(b.getScore(), a.getScore()));
        return boxes;
    }

    @Override
    public double execute(AETask task) {
        List<Rect> rects = new ArrayList<>();
        for (Box box : findBoxes(task, label, similarity, search)) {
            android.graphics.Rect r = box.getRect();
            rects.add(new Rect(r.left, r.top, r.width(), r.height()));
        }
        saveRects(task, variable, rects, saveAll, indexVariable);
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(19, label);
    }
}

/*
 * Picks, from the task's detection boxes, the highest-scoring box that carries the wanted label
 * and lies wholly inside one of the search rectangles. It reports whether that score reaches
 * minScore. The label index is looked up from labelName and then kept in labelId. evaluate returns
 * 1 on a match and 2 otherwise, and toJson reports the best box and clears itemState.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.ncnn.Box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public class DetectionAction extends MatchActionBase {
    public int labelId = -1;
    public double minScore;
    public String labelName;
    public Box bestBox;
    public AEVariable regionVariable = null;

    public boolean matched = false;

    @Override
    public final int evaluate(AETask task) {
        // Cleared first so that toJson never shows a box from an earlier frame.
        bestBox = null;

        Box[] boxes = task.getDetections();
        if (boxes == null) {
            matched = false;
            return 2;
        }
        List<Rect> searchRects;
        if (regionVariable != null) {
            searchRects = regionVariable.getRects();
        } else {
            // Without a region variable, the search area is the whole frame.
            Rect rect = new Rect(0, 0, task.getFrame().width(), task.getFrame().height());
            searchRects = new ArrayList<>();
            searchRects.add(rect);
        }

        // The lookup runs only while labelId is -1, so a found index is kept for later calls. Any
        // negative index makes the call return 2.
        if (labelId == -1) labelId = task.indexOfLabel(labelName);
        if (labelId < 0) return 2;

        // Because the search starts at 0, only boxes scoring above 0 can become bestBox. If
        // minScore is 0 or less, matched is true even when no box was chosen.
        double maxScore = 0.0D;
        for (Box box : boxes) {
            if (box.getLabel() == labelId) {
                boolean inSearchRect = false;
                // If getRects returns null, no box counts as inside.
                if (searchRects != null) {
                    for (Rect r : searchRects) {
                        // The android Rect.contains test needs the box to lie entirely within the
                        // rectangle, though edges may touch.
                        if ((new android.graphics.Rect(r.x, r.y, r.x + r.width, r.y + r.height)).contains(box.getRect())) {
                            inSearchRect = true;
                            break;
                        }
                    }
                }
                if (inSearchRect && box.getScore() > maxScore) {
                    maxScore = box.getScore();
                    bestBox = box;
                }
            }
        }

        matched = maxScore >= minScore;
        return matched ? 1 : 2;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 8);
            result.put("name", labelName);
            result.put("item_state", itemState);
            if ((resultFlags & condition) != 0 && confirmTime > 0) result.put("confirmed_time", IoUtils.formatNumber(confirmedMillis *1d/1000));
            // The position and "sim" fields are written only when evaluate found a best box.
            if (bestBox != null) {
                android.graphics.Rect rect = bestBox.getRect();
                result.put("x", rect.left);
                result.put("y", rect.top);
                result.put("w", rect.width());
                result.put("h", rect.height());
                result.put("sim", IoUtils.formatNumber(bestBox.getScore()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemState = 0;
        return result;
    }

}

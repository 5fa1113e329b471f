package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.TemplateMatch;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * Saves where a template image is on the screen into a variable: every place it is found, best
 * first, or the one at the index variable's index (the best without one).
 */
public class ImageCoordStep extends Action {
    public AEVariable variable;
    public ImageMatcher image;
    public AEVariable search;
    public AEVariable deviation;
    public AEVariable indexVariable;
    public boolean saveAll;

    @Override
    public double execute(AETask task) {
        List<Rect> found = new ArrayList<>();
        if (image != null) {
            List<Rect> rects;
            if (search != null) {
                rects = search.getRects();
            } else {
                rects = new ArrayList<>();
                Rect rect = image.buildSearchRect(task);
                if (rect != null) rects.add(rect);
            }
            for (TemplateMatch state : image.findInternal(task, rects, true)) {
                found.addAll(image.collectCandidates(state));
            }
        }
        saveRects(task, variable, found, saveAll, indexVariable);
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(5, variable != null ? variable.label : "");
    }
}

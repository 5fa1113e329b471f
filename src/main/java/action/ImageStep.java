package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.TemplateMatch;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * Clicks the centre of a template image where it is found on the screen, in the search variable's
 * rects or else in the image's own search rect.
 */
public class ImageStep extends Action {
    public ImageMatcher image;
    public AEVariable search;
    public AEVariable deviation;
    public double postpone;
    public double pressTime;
    public int times = 1;
    public double interval;
    public TemplateMatch found;

    @Override
    public double execute(AETask task) throws InterruptedException {
        found = null;
        if (image == null) return postpone;
        List<Rect> rects;
        if (search != null) {
            rects = search.getRects();
        } else {
            rects = new ArrayList<>();
            Rect rect = image.buildSearchRect(task);
            if (rect != null) rects.add(rect);
        }
        List<TemplateMatch> matches = image.findInternal(task, rects, false);
        if (!matches.isEmpty()) {
            TemplateMatch best = matches.get(matches.size() - 1);
            if (best.score >= image.threshold) {
                found = best;
                click(task, best.x + best.width / 2, best.y + best.height / 2, deviation, pressTime, times, interval);
            }
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = record(2, image != null ? image.name : "");
        try {
            json.put("found", found != null);
            if (found != null) {
                json.put("x", found.x);
                json.put("y", found.y);
                json.put("w", found.width);
                json.put("h", found.height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

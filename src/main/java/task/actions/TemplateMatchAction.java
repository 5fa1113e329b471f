/*
 * Searches the frame for templateConfig's image inside search rectangles and reports whether the
 * chosen match scores at least the template's threshold. The rectangles come from regionVariable,
 * or else from templateConfig.buildSearchRect. evaluate returns 1 or 2 and keeps the match in
 * lastMatch. toJson reports the template name with the match's position and score, then clears
 * itemState.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.TemplateMatch;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;
import cn.alrolin.ltlibrary.IoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public class TemplateMatchAction extends MatchActionBase {
    public ImageMatcher templateConfig;
    public TemplateMatch lastMatch;
    public AEVariable regionVariable = null;

    @Override
    public final int evaluate(final AETask task) {
        // Cleared so that a failed search reports no position from an earlier call.
        lastMatch = null;
        List<Rect> searchRects;
        if (regionVariable!=null) {
            searchRects = regionVariable.getRects();
        } else {
            searchRects = new ArrayList<>();
            Rect searchRect = templateConfig.buildSearchRect(task);
            // A null search rectangle leaves the list empty, and evaluate returns 2 without
            // searching.
            if (searchRect !=null) searchRects.add(searchRect);
        }

        if (searchRects!=null && searchRects.size()!=0) {
            List<TemplateMatch> matches = templateConfig.findInternal(task, searchRects, false);
            if (matches.size()!=0) {
                // Only the last element of the returned list is judged and reported.
                lastMatch = matches.get(matches.size() - 1);
                // The result is 1 when the match's score, reported as "sim", reaches
                // templateConfig.threshold, and 2 otherwise.
                return (lastMatch.score>= (templateConfig.threshold)) ? 1:2;
            } else return 2;
        } else return 2;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("type", 1);
            result.put("name", templateConfig.name);
            result.put("item_state", itemState);
            // confirmedMillis is turned into seconds. Example: 1500 gives 1.5.
            if ((resultFlags & condition) !=0 && confirmTime>0) result.put("confirmed_time", IoUtils.formatNumber(confirmedMillis *1d/1000));
            if (lastMatch!=null) {
                result.put("x", lastMatch.x);
                result.put("y", lastMatch.y);
                result.put("w", lastMatch.width);
                result.put("h", lastMatch.height);
                result.put("sim", IoUtils.formatNumber(lastMatch.score));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemState = 0;
        return result;
    }

}

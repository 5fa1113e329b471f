/*
 * Counts the pixels in a region that the color matcher in counter accepts, and turns that count
 * into bit flags that toJson tests against condition. evaluate takes the region from
 * regionVariable when one is set and reads a threshold. It then compares the new count with the
 * threshold and with the count left in lastCount by the previous call. toJson reports the region,
 * the last count and the confirmation time, then clears itemState.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ColorMatcher;
import cn.alrolin.ltlibrary.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public final class CountAction extends MatchActionBase {
    /**
     * Starts at -1, the same value stored when there is no region, so the first change is measured
     * from -1. Example: with threshold 10 and a first count of 50, |−1−50| = 51 > 10 sets 4.
     */
    public int lastCount = -1;
    public Rect region;
    public AEVariable regionVariable;
    public AEVariable thresholdVariable;
    public ColorMatcher counter;

    @Override
    public final int evaluate(AETask task) {
        // When regionVariable is null, region keeps whatever value it already had.
        if (regionVariable!=null) region = regionVariable.getFirstRect();
        int threshold;
        try {
            // A threshold that doesn't parse becomes -1, and the flags below are then skipped. No
            // threshold variable counts as 0, the count its condition is saved with.
            threshold = thresholdVariable != null ? Integer.parseInt(thresholdVariable.getValue()) : 0;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            threshold = -1;
        }
        int nextCount;
        int flag = 0;
        if (region !=null) {
            nextCount = counter.countColorPixels(task.loopCount, task.getFrame(), region);
            // Bit 256 is set when the count is above the threshold, otherwise 512. Bit 4 is set
            // when the change since the last call exceeds it, otherwise 8. Example: threshold 10,
            // last 30, next 45 gives 256|4 = 260.
            if (nextCount!=-1 && threshold!=-1) {
                flag |= nextCount>threshold ? 256:512;
                flag |= Math.abs(lastCount - nextCount)>threshold ? 4:8;
            }
        } else {
            nextCount = -1;
        }
        // This is stored even when the count is -1 or the flags were skipped.
        lastCount = nextCount;
        return flag;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (region!=null) {
                JSONObject regionJson = new JSONObject();
                regionJson.put("x", region.x);
                regionJson.put("y", region.y);
                regionJson.put("width", region.width);
                regionJson.put("height", region.height);
                result.put("rect", regionJson);
            }

            result.put("name", counter.name);
            result.put("type", 7);
            // The count is written as a string, so -1 appears as "-1".
            result.put("count", String.valueOf(lastCount));
            result.put("item_state", itemState);
            if ((resultFlags & condition) !=0 && confirmTime >0) result.put("confirmed_time", IoUtils.formatNumber(confirmedMillis *1d/1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing itemState after the report means each state is sent once.
        itemState = 0;

        return result;
    }
}

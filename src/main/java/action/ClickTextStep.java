package action;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.VariableCondition;

import java.util.ArrayList;
import java.util.List;

import com.benjaminwan.ocrlibrary.OcrResult;
import com.benjaminwan.ocrlibrary.TextBlock;

import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * Clicks the first text line that OCR reads in the search region and that compares with the text
 * variable as the text spec asks.
 */
public class ClickTextStep extends Action {
    public VariableCondition textInfo;
    public AEVariable deviation;
    public double postpone;
    public double pressTime;
    public int times = 1;
    public double interval;

    /**
     * Boxes (in frame coordinates) of the lines read in the spec's region that match it.
     */
    public static List<Rect> findText(AETask task, VariableCondition textInfo) {
        List<Rect> found = new ArrayList<>();
        if (textInfo == null || textInfo.ocrParams == null || textInfo.ocrParams.variable == null) return found;
        OcrResult result = task.ocrDetector.detectRegion(task, textInfo.ocrParams);
        Rect region = textInfo.ocrParams.variable.getFirstRect();
        if (result == null || region == null) return found;
        // OCR ran on the region clipped to the frame
        int left = Math.max(region.x, 0);
        int top = Math.max(region.y, 0);
        for (TextBlock block : result.blocks) {
            if (TextUtils.isEmpty(block.text)) continue;
            if (textInfo.variable == null || textInfo.matches(block.text.trim())) {
                Rect r = block.getRect();
                found.add(new Rect(r.x + left, r.y + top, r.width, r.height));
            }
        }
        return found;
    }

    @Override
    public double execute(AETask task) throws InterruptedException {
        List<Rect> found = findText(task, textInfo);
        if (!found.isEmpty()) {
            Rect r = found.get(0);
            click(task, r.x + r.width / 2, r.y + r.height / 2, deviation, pressTime, times, interval);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(15, textInfo != null && textInfo.variable != null ? textInfo.variable.getValue() : "");
    }
}

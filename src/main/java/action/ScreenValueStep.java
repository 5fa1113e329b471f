package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.RegionOcrDetector;
import cn.alrolin.framework.base.AEVariable;

import com.benjaminwan.ocrlibrary.OcrResult;
import com.benjaminwan.ocrlibrary.TextBlock;

import org.json.JSONObject;

/**
 * Reads the text OCR finds in a region into a variable, lines joined by line breaks; unchanged
 * when nothing can be read.
 */
public class ScreenValueStep extends Action {
    public AEVariable variable;
    public RegionOcrDetector.RegionOcrParams params;

    @Override
    public double execute(AETask task) {
        if (variable == null || params == null || params.variable == null) return 0;
        OcrResult result = task.ocrDetector.detectRegion(task, params);
        if (result == null) return 0;
        StringBuilder sb = new StringBuilder();
        for (TextBlock block : result.blocks) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(block.text.trim());
        }
        variable.setValue(task, sb.toString());
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(4, variable != null ? variable.label : "");
    }
}

package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;

import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Takes a template image anew from the screen: the part of the current frame in the range
 * variable's rect becomes the image (in its colour mode), and that rect its region.
 */
public class UpdateImageActionTask extends Action {
    public ImageMatcher image;
    public AEVariable range;

    @Override
    public double execute(AETask task) {
        if (image == null || range == null) return 0;
        Rect rect = range.getFirstRect();
        if (rect == null) return 0;
        Mat roi = image.extractRoi(task.getFrame(), rect);
        if (roi == null || roi.empty()) return 0;
        if (image.template != null) image.template.release();
        image.template = roi;
        image.singleChannel = false;
        image.region = rect;
        // results matched against the old image are dropped
        image.lastLoopCount = -1;
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(28, image != null ? image.name : "");
    }
}

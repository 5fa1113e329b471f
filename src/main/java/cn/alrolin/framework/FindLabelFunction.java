/*
 * Lets scripts look up detected objects by label: invoke takes a label name, a minimum score and
 * an optional region string, and returns a JS object whose code field reports the outcome. The
 * running task maps the label to a class index. findBoxes then keeps the task's current detections
 * of that index that score at or above the minimum and, if a region was parsed, lie wholly inside
 * it.
 */
package cn.alrolin.framework;

import androidx.annotation.NonNull;

import cn.alrolin.ltlibrary.ncnn.Box;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JSContext;

import java.util.ArrayList;

import org.opencv.core.Rect;

import util.ImageUtils;

public final class FindLabelFunction implements JavaCallback {

    public final ScriptBridge scriptBridge;

    public final JSContext jsContext;

    public final AETask aeTask;

    public FindLabelFunction(AETask task,ScriptBridge sb,JSContext ctx) {
        scriptBridge=sb;
        jsContext=ctx;
        aeTask=task;
    }

    @Override
    public Object invoke(JSObject receiver, JSArray arguments) {
        JSObject result=new JSObject(jsContext);
        // Code -3 means there is no task or it is not running, so there are no detections to
        // search.
        if(aeTask==null || !aeTask.isRunning()){
            result.set("code", -3);
            result.set("msg",  "任务未运行");
            return result;
        }
        String label=arguments.getString(0);
        double score=arguments.getDouble(1);
        Rect srcRect=null;
        // The region is optional; with only two arguments srcRect stays null and findBoxes applies
        // no region filter.
        if(arguments.length()>=3) {
            String sRect=arguments.getString(2);
            srcRect=ImageUtils.parseRect(sRect);
        }
        int index=aeTask.indexOfLabel(label);
        if (index < 0) {
            result.set("code", -1);
            result.set("msg", "请确认是否有此标签:" + label);
            return result;
        }
        ArrayList<Box> res = findBoxes(index,score,srcRect);
        // Code 0 returns each match as an "x,y,width,height" string under rects; code 1 means the
        // label exists but nothing met the score and region filters.
        if (res.size() > 0) {
            JSArray rects = new JSArray(jsContext);
            for (Box box:res) {
                android.graphics.Rect r=box.getRect();
                // Android Rect stores edges, so width() and height() turn it back into size form:
                // left 10 and right 110 give width 100.
                rects.push(String.format("%d,%d,%d,%d", r.left, r.top, r.width(), r.height()));
            }
            result.set("code", 0);
            result.set("rects",rects);
        } else {
            result.set("code", 1);
            result.set("msg", "未找到");
        }
        return result;
    }

    @NonNull
    private ArrayList<Box> findBoxes(int index,double score,Rect srcRect) {
        ArrayList<Box> res = new ArrayList<>();
        Box[] boxes = aeTask.getDetections();
        if(boxes!=null) {
            for (Box box : boxes) {
                if (box.getLabel() != index || box.getScore() < score) {
                    continue;
                }
                if (srcRect != null) {
                    // Converts the OpenCV x,y,width,height form to Android edges: x 10, y 20,
                    // width 100, height 50 become left 10, top 20, right 110, bottom 70.
                    // contains() then keeps only boxes fully inside, with shared edges allowed.
                    android.graphics.Rect r = new android.graphics.Rect(srcRect.x, srcRect.y, srcRect.x + srcRect.width, srcRect.y + srcRect.height);
                    if (!r.contains(box.getRect())) {
                        continue;
                    }
                }
                res.add(box);
            }
        }
        return res;
    }
}

/*
 * Lets scripts read text in a screen region: the first argument is a region string, the second
 * picks preprocessing, and later arguments feed that mode. The settings go into RegionOcrParams,
 * which is passed with the task to its OCR detector. Each recognized block comes back as an object
 * with text and rect. The code field is 0 on success, -1 when nothing is read, -2 for bad input
 * and -3 when no task is running.
 */
package cn.alrolin.framework;

import android.graphics.Color;

import cn.alrolin.framework.base.AEVariable;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JSContext;

import com.benjaminwan.ocrlibrary.TextBlock;
import com.benjaminwan.ocrlibrary.OcrResult;

import org.opencv.core.Rect;

import util.ImageUtils;

public final class OcrFunction implements JavaCallback {

    public final ScriptBridge scriptBridge;

    public final JSContext jsContext;

    public final AETask aeTask;

    public OcrFunction(AETask aeTask,ScriptBridge scriptBridge,JSContext jsContext) {
        this.scriptBridge=scriptBridge;
        this.jsContext=jsContext;
        this.aeTask=aeTask;
    }

    @Override
    public Object invoke(JSObject receiver,
                         JSArray arguments) {
        JSObject data=new JSObject(jsContext);
        if (aeTask==null||!aeTask.isRunning()) {
            data.set("code", -3);
            data.set("msg", "任务未运行");
            return data;
        }
        if(arguments.length()<1){
            data.set("code", -2);
            data.set("msg",  "输入参数有误");
            return data;
        }
        String sRect=arguments.getString(0);
        Rect srcRect=ImageUtils.parseRect(sRect);
        // A region string that ImageUtils cannot parse gets the same code as a missing argument.
        if(srcRect==null){
            data.set("code",-2);
            data.set("msg",  "输入参数有误");
            return data;
        }

        RegionOcrDetector.RegionOcrParams params=new RegionOcrDetector.RegionOcrParams();
        // The detector receives the raw region string through an AEVariable bound to the task, not
        // the parsed Rect.
        AEVariable variable=new AEVariable();
        variable.setValue(aeTask,sRect);
        params.variable=variable;
        int preprocessMode=arguments.getInteger(1);
        // Mode 1 turns preprocessing off. Mode 3 takes a threshold from the third argument. Mode 4
        // filters by a color string such as "#FF0000" plus a similarity value. Any other mode
        // leaves the params at their defaults.
        switch (preprocessMode){
            case 1:
                params.preprocess=false;
                break;
            case 3:
                params.preprocess=true;
                params.preprocessMode=3;
                params.threshold =arguments.getInteger(2);
                break;
            case 4:
                params.preprocess=true;
                params.preprocessMode=4;
                // Color.parseColor throws IllegalArgumentException for a color string it does not
                // recognize.
                int color=Color.parseColor(arguments.getString(2));
                double sigma=arguments.getDouble(3);
                params.filterSim=sigma;
                params.filterColor=color;
                break;
            default:
        }
        OcrResult result=aeTask.ocrDetector.detectRegion(aeTask,params);
        if(result!=null) {
            data.set("code", 0);
            data.set("msg", "识别成功");
            JSArray texts=new JSArray(jsContext);
            for(int i=0;i<result.blocks.size();i++){
                TextBlock item=result.blocks.get(i);
                JSObject itemObj=new JSObject(jsContext);
                itemObj.set("text",item.text);
                itemObj.set("rect",ImageUtils.rectToString(item.getRect()));
                texts.push(itemObj);
            }
            data.set("result", texts);
        }else {
            data.set("code", -1);
            data.set("msg", "未识别到文字");
        }
        return data;
    }
}

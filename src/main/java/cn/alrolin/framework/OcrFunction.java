package cn.alrolin.framework;

import android.graphics.Color;

import cn.alrolin.framework.base.AEVariable;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;
import com.quickjs.JSContext;

import ocr.TextBlock;
import ocr.OcrResult;

import org.opencv.core.Rect;

import util.ImageUtils;

public final class OcrFunction implements a0_2 {

    public final ScriptBridge scriptBridge;

    public final JSContext jsContext;

    public final AETask aeTask;

    public OcrFunction(AETask aeTask,ScriptBridge scriptBridge,JSContext jsContext) {
        this.scriptBridge=scriptBridge;
        this.jsContext=jsContext;
        this.aeTask=aeTask;
    }

    @Override
    public Object a_6(JSObject receiver,
                         JSArray arguments) {
        JSObject data=new JSObject(jsContext);
        if (aeTask==null||!aeTask.isRunning()) {
            data.L(-3, "code");
            data.P("任务未运行", "msg");
            return data;
        }
        if(arguments.Y()<1){
            data.L(-2, "code");
            data.P("输入参数有误",  "msg");
            return data;
        }
        String sRect=arguments.W(0);
        Rect srcRect=ImageUtils.parseRect(sRect);
        if(srcRect==null){
            data.L(-2,"code");
            data.P("输入参数有误",  "msg");
            return data;
        }

        RegionOcrDetector.RegionOcrParams params=new RegionOcrDetector.RegionOcrParams();
        AEVariable variable=new AEVariable();
        variable.setValue(aeTask,sRect);
        params.variable=variable;
        int pm=arguments.U(1);
        switch (pm){
            case 1:
                params.preprocess=false;
                break;
            case 3:
                params.preprocess=true;
                params.preprocessMode=3;
                params.threshold =arguments.U(2);
                break;
            case 4:
                params.preprocess=true;
                params.preprocessMode=4;
                int color=Color.parseColor(arguments.W(2));
                double sigma=arguments.T(3);
                params.sigma=sigma;
                params.kernelSize=color;
                break;
            default:
        }
        OcrResult result=aeTask.resultBuilder.detectRegion(aeTask,params);
        if(result!=null) {
            data.L(0, "code");
            data.P("识别成功", "msg");
            JSArray texts=new JSArray(jsContext);
            for(int i=0;i<result.blocks.size();i++){
                TextBlock item=result.blocks.get(i);
                JSObject itemObj=new JSObject(jsContext);
                itemObj.P(item.text,"text");
                itemObj.P(ImageUtils.rectToString(item.getRect()),"rect");
                texts.a0(itemObj);
            }
            data.O("result", texts);
        }else {
            data.L(-1, "code");
            data.P("未识别到文字", "msg");
        }
        return data;
    }
}

/*
 * Script callback that returns a JS array of package information. The data comes from the task's
 * screen capturer when one exists, and otherwise from the launchable apps of the bridge's Android
 * context.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JSContext;

public final class ListPackageFunction implements JavaCallback {

    public final ScriptBridge scriptBridge;

    public final JSContext jsContext;

    public final AETask aeTask;

    public ListPackageFunction(AETask aeTask,ScriptBridge scriptBridge,JSContext jsContext) {
        this.scriptBridge=scriptBridge;
        this.jsContext=jsContext;
        this.aeTask=aeTask;
    }

    @Override
    public Object invoke(JSObject receiver, JSArray arguments) {
        // Starts empty so the result is an empty array when neither source is available. The task
        // does not need to be running here.
        org.json.JSONArray list = new org.json.JSONArray();
        if (aeTask!=null && aeTask.screenCapturer!=null) {
            list=aeTask.screenCapturer.listPackages();
        }else{
            if(scriptBridge.androidContext!=null){
                list=AppUtils.getLaunchableApps(scriptBridge.androidContext);
            }
        }
        return new JSArray(jsContext,list);
    }
}

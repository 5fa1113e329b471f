package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import okhttp3.Request;

public final class RequestBuilderFunction implements JavaCallback {
    public final JsHttpBridge owner;

    public RequestBuilderFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final Object invoke(JSObject jSObject, JSArray jSArray) {
        if (jSArray.length() == 0) {
            return "";
        }
        JsHttpBridge jsHttpBridge = this.owner;
        Request.Builder builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.url(jSArray.getString(0));
        return JsHttpBridge.executeSync(jsHttpBridge, builder.build());
    }
}

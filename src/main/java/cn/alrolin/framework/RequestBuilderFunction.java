package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;

import okhttp3.Request;

public final class RequestBuilderFunction implements a0_2 {
    public final JsHttpBridge owner;

    public RequestBuilderFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final Object a_6(JSObject jSObject, JSArray jSArray) {
        if (jSArray.Y() == 0) {
            return "";
        }
        JsHttpBridge jsHttpBridge = this.owner;
        Request.Builder builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.url(jSArray.W(0));
        return JsHttpBridge.executeSync(jsHttpBridge, builder.build());
    }
}

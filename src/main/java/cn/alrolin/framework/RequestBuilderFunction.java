package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;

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
        t2.x_2.a_2 builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.e(jSArray.W(0));
        return JsHttpBridge.executeSync(jsHttpBridge, builder.b());
    }
}

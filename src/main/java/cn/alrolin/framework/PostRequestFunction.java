package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.a0_2;

import java.util.Iterator;

import org.json.JSONObject;

public final class PostRequestFunction implements a0_2 {
    public final JsHttpBridge owner;

    public PostRequestFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final Object a_6(JSObject jSObject, JSArray jSArray) {
        if (jSArray.Y() == 0) {
            return "";
        }
        String url = jSArray.W(0);
        t2.n_2.a_2 formBodyBuilder = new t2.n_2.a_2();
        if (jSArray.Y() >= 2 && jSArray.X(1) == JSValue.a_2.JS_OBJECT) {
            JSONObject fields = jSArray.V(1).Q();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                formBodyBuilder.a(next, fields.optString(next));
            }
        }
        t2.n_2 formBody = new t2.n_2(formBodyBuilder.a, formBodyBuilder.b);
        JsHttpBridge jsHttpBridge = this.owner;
        t2.x_2.a_2 builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.e(url);
        builder.d("POST", formBody);
        return JsHttpBridge.executeSync(jsHttpBridge, builder.b());
    }
}

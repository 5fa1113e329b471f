package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.a0_2;

import java.util.Iterator;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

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
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (jSArray.Y() >= 2 && jSArray.X(1) == JSValue.a_2.JS_OBJECT) {
            JSONObject fields = jSArray.V(1).Q();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                formBodyBuilder.add(next, fields.optString(next));
            }
        }
        FormBody formBody = formBodyBuilder.build();
        JsHttpBridge jsHttpBridge = this.owner;
        Request.Builder builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.url(url);
        builder.method("POST", formBody);
        return JsHttpBridge.executeSync(jsHttpBridge, builder.build());
    }
}

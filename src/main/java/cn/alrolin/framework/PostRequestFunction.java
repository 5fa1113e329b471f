package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.JavaCallback;

import java.util.Iterator;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

public final class PostRequestFunction implements JavaCallback {
    public final JsHttpBridge owner;

    public PostRequestFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final Object invoke(JSObject jSObject, JSArray jSArray) {
        if (jSArray.length() == 0) {
            return "";
        }
        String url = jSArray.getString(0);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (jSArray.length() >= 2 && jSArray.getType(1) == JSValue.TYPE.JS_OBJECT) {
            JSONObject fields = jSArray.getObject(1).toJSONObject();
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

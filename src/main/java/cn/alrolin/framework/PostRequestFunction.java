/*
 * Sends a form-encoded POST for scripts and returns whatever JsHttpBridge.executeSync gives for
 * it. With no arguments it returns an empty string and makes no request.
 */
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

    public PostRequestFunction(JsHttpBridge owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        if (args.length() == 0) {
            return "";
        }
        String url = args.getString(0);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // Only a JS object in the second argument becomes form fields; a missing or non-object
        // second argument gives an empty form.
        if (args.length() >= 2 && args.getType(1) == JSValue.TYPE.JS_OBJECT) {
            JSONObject fields = args.getObject(1).toJSONObject();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into a string, so {a: 1, b: "x"} posts a=1&b=x.
                formBodyBuilder.add(key, fields.optString(key));
            }
        }
        FormBody formBody = formBodyBuilder.build();
        // Starts from the bridge's builder rather than a bare one, so whatever the bridge sets on
        // it applies to this request too.
        Request.Builder builder = JsHttpBridge.newRequestBuilder(owner);
        builder.url(url);
        builder.method("POST", formBody);
        return JsHttpBridge.executeSync(owner, builder.build());
    }
}

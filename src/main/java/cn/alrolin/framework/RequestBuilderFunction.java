/*
 * Fetches the URL in the first argument with a request from the bridge's builder and returns
 * executeSync's result. No method is set, so OkHttp sends it as a GET. With no arguments it
 * returns an empty string.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import okhttp3.Request;

public final class RequestBuilderFunction implements JavaCallback {
    public final JsHttpBridge owner;

    public RequestBuilderFunction(JsHttpBridge owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        if (args.length() == 0) {
            return "";
        }
        JsHttpBridge jsHttpBridge = this.owner;
        Request.Builder builder = JsHttpBridge.newRequestBuilder(jsHttpBridge);
        builder.url(args.getString(0));
        return JsHttpBridge.executeSync(jsHttpBridge, builder.build());
    }
}

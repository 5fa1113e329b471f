package cn.alrolin.framework;

import android.os.Looper;

import com.quickjs.JSContext;
import com.quickjs.JSObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * The script's http object: get(url) and post(url[, fields]) give the response body as a string;
 * setHeader(name, value) adds a header to every later request; setTimeout(seconds) sets the
 * connect timeout of the next request only; fetch(url[, options]) gives a settled-promise-shaped
 * object (FetchFunction).
 */
public final class JsHttpBridge extends JSObject {
    public HashMap<String, String> headers;
    public int timeout;

    public JsHttpBridge(JSContext context) {
        super(context);
        this.registerJavaMethod(new RequestBuilderFunction(this), "get");
        this.registerJavaMethod(new PostRequestFunction(this), "post");
        this.registerJavaMethod(new StringMapPutFunction(this), "setHeader");
        this.registerJavaMethod(new HttpTimeoutFunction(this), "setTimeout");
        this.registerJavaMethod(new FetchFunction(context), "fetch");
    }

    /** A request builder with the headers set so far. */
    public static Request.Builder newRequestBuilder(JsHttpBridge bridge) {
        Request.Builder builder = new Request.Builder();
        if (bridge.headers != null) {
            for (Map.Entry<String, String> header : bridge.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /** Runs the request and waits for its body; off the UI thread, as Android requires. */
    public static String executeSync(JsHttpBridge bridge, Request request) {
        final String[] result = new String[1];
        SyncRequestTask task = new SyncRequestTask(bridge, request, result);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            task.run();
        }
        return result[0];
    }
}

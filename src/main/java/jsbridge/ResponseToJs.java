package jsbridge;

import com.quickjs.JSObject;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Copies an HTTP response into a JS object for fetch: status, statusText, url, headers (name to
 * value) and body (the text).
 */
public final class ResponseToJs {
    public final Response response;

    public ResponseToJs(Response response) {
        this.response = response;
    }

    public final void writeTo(JSObject target) throws IOException {
        target.set("status", response.code());
        target.set("statusText", response.message());
        target.set("url", response.request().url().toString());
        JSObject headers = new JSObject(target.getContext());
        Headers h = response.headers();
        for (String name : h.names()) {
            headers.set(name, h.get(name));
        }
        target.set("headers", headers);
        ResponseBody body = response.body();
        target.set("body", body == null ? null : body.string());
        response.close();
    }
}

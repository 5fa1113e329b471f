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
        target.L(response.code(), "status");
        target.P(response.message(), "statusText");
        target.P(response.request().url().toString(), "url");
        JSObject headers = new JSObject(target.getContext());
        Headers h = response.headers();
        for (String name : h.names()) {
            headers.P(h.get(name), name);
        }
        target.O("headers", headers);
        ResponseBody body = response.body();
        target.P(body == null ? null : body.string(), "body");
        response.close();
    }
}

/*
 * Fetches a URL with a GET request through ApiClient's client and returns the response body as
 * text; when the call throws IOException, it prints the stack trace and returns null.
 */
package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;

public final class UrlFetchTask implements Callable {
    public final String url;

    public UrlFetchTask(String url) {
        this.url = url;
    }

    @Override
    public final Object call() {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        String result;
        try {
            result = ApiClient.createClient().newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}

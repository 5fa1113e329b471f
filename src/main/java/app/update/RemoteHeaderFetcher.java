/*
 * Sends a HEAD request to the download URL and returns the response's content type, without
 * fetching the file itself.
 */
package app.update;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RemoteHeaderFetcher implements Callable {

    public final UpdateInfo updateInfo;

    public RemoteHeaderFetcher(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public Object call() throws IOException {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(updateInfo.downloadUrl);
        requestBuilder.method("HEAD", null);
        // execute blocks, which is why UpdateButtonListener runs this on RxJava's io scheduler;
        // network errors surface as the thrown IOException.
        Response response = client.newCall(requestBuilder.build()).execute();

        // Null when the server sends no Content-Type header.
        MediaType mediaType = response.body().contentType();

        response.close();
        return mediaType;
    }
}

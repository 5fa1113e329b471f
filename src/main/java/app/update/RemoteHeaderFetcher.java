package app.update;

import java.io.IOException;
import java.util.concurrent.Callable;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.MediaType;

public final class RemoteHeaderFetcher implements Callable {

    public final UpdateInfo updateInfo;

    public RemoteHeaderFetcher(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public Object call() throws IOException {
        HttpClient.HttpClientBuilder clientBuilder = new HttpClient.HttpClientBuilder();
        HttpClient client = new HttpClient(clientBuilder);

        HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
        requestBuilder.url((String) updateInfo.downloadUrl);
        requestBuilder.method("HEAD", null);
        HttpResponse response = client.newCall(requestBuilder.build()).execute();

        MediaType mediaType = response.body.contentType();

        response.close();
        return mediaType;
    }
}

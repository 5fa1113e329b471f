package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class UrlFetchTask implements Callable {
    public final String url;

    public UrlFetchTask(String url) {
        this.url = url;
    }

    @Override
    public final Object call() {
        t2.x_2.a_2 builder = new t2.x_2.a_2();
        builder.e(url);
        t2.x_2 request = builder.b();
        String result;
        try {
            result = ApiClient.createClient().a(request).a().n.m();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}

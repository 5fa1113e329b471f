/*
 * Asks the update server about newer versions and returns its raw JSON reply, or null if the
 * request fails.
 */
package app.update;

import android.content.pm.PackageInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class VersionInfoFetcher implements Callable {
    public final AppUpdater updater;
    public final int uid;
    public final PackageInfo packageInfo;
    /**
     * Sent as the version_code query parameter.
     */
    public final long versionCode;
    public final boolean checkOnly;

    public VersionInfoFetcher(AppUpdater updater, int uid, PackageInfo packageInfo, long versionCode) {
        this.updater = updater;
        this.uid = uid;
        this.packageInfo = packageInfo;
        this.versionCode = versionCode;
        // No constructor sets this otherwise, so is_check is always sent as 0.
        this.checkOnly = false;
    }

    @Override
    public Object call() {
        // The system property "app.update.url" points the check at another server (tests run one on 127.0.0.1).
        StringBuilder urlBuilder = new StringBuilder(System.getProperty("app.update.url", "http://www.update-server.example/update/check_update_3.php"));
        // Each pair is appended in a fixed order. With version code 42 and uid 7, the query starts
        // ?version_code=42&uid=7&device_id=, followed by the app id.
        urlBuilder.append('?');
        urlBuilder.append("version_code=").append(versionCode);
        urlBuilder.append('&');
        urlBuilder.append("uid=").append(uid);
        urlBuilder.append('&');
        urlBuilder.append("device_id=").append(updater.appId);
        urlBuilder.append('&');
        urlBuilder.append("channel=official");
        urlBuilder.append('&');
        urlBuilder.append("package_name=").append(packageInfo.packageName);
        urlBuilder.append('&');
        urlBuilder.append("is_check=").append(checkOnly ? 1 : 0);

        String json;
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(urlBuilder.toString());
            // execute blocks, so call must run off the main thread; body().string() reads the
            // whole reply and closes it.
            json = httpClient.newCall(requestBuilder.build()).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure yields null instead of propagating the exception.
            json = null;
        }

        return json;
    }
}

/*
 * Decides whether the full APK is downloaded in the app or opened in the browser, based on the
 * content type read by RemoteHeaderFetcher. Results arrive on the main thread because
 * UpdateButtonListener observes there, so dialogs and activities can be started directly.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.MediaType;

public final class DownloadResultCallback implements SingleObserver<Object> {

    public final AppUpdater updater;
    public final UpdateInfo updateInfo;

    public DownloadResultCallback(AppUpdater updater, UpdateInfo updateInfo) {
        this.updater = updater;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(Object o) {
        // The Single comes from RemoteHeaderFetcher, whose result is an OkHttp MediaType.
        MediaType fileInfo = (MediaType) o;
        boolean showByBrowser = true;

        // Installable package types are downloaded in the app; anything else is opened in the browser
        if (fileInfo.type().equals("application")) {
            String contentSubtype = fileInfo.subtype();
            if (contentSubtype.equals("octet-stream") || contentSubtype.equals("vnd.android.package-archive")) {
                // Reached from UpdateButtonListener only when patchUrl is empty, so the patch flag
                // is false on that path.
                AppUpdater.showDownloadDialog(updater, updateInfo, !TextUtils.isEmpty(updateInfo.patchUrl));
                showByBrowser = false;
            }
        }

        // A type such as text/html or image/png leaves the flag set and opens downloadUrl in the
        // browser.
        if (showByBrowser) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(updateInfo.downloadUrl);
            intent.setData(uri);
            updater.activity.startActivity(intent);
        }
    }
    @Override
    public void onError(Throwable e) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(updateInfo.downloadUrl);
        intent.setData(uri);
        updater.activity.startActivity(intent);
    }

}

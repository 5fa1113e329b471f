/*
 * Holds the activity, app id and cache directory that the whole update flow shares, and starts an
 * in-app download behind a progress dialog. Each listener and callback reaches the activity and
 * cache folder through one instance. showDownloadDialog picks the patch link or the full APK link
 * and names the target file after the version. It then hands a non-cancelable dialog and its views
 * to DownloadProgressCallback, which closes the dialog when the transfer ends.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alrolin.ltlibrary.DownloadTask;

import java.io.File;

import okhttp3.OkHttpClient;

import www.baidu.com.R;

public final class AppUpdater {
    /**
     * Set to true by SkipVersionClickListener when the update dialog is dismissed.
     */
    public boolean downloading;
    public final Activity activity;
    /**
     * Sent as the device_id query parameter by VersionInfoFetcher.
     */
    public final String appId;
    public final File cacheDir;

    public AppUpdater(Activity activity, String appId) {
        this.downloading = false;
        this.activity = activity;
        this.appId = appId;
        // Without shared storage the app's own cache (the file provider's cache-path) takes it.
        File externalCache = activity.getExternalCacheDir();
        this.cacheDir = externalCache != null ? externalCache : activity.getCacheDir();
        // Created up front so that both the download task and the patch merge can write into it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static void showDownloadDialog(AppUpdater updater, UpdateInfo updateInfo, boolean isPatch) {
        Activity activity = updater.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_progress, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.download_title);
        builder.setView(view);
        AlertDialog progressDialog = builder.create();
        // Not cancelable, so the dialog stays open until DownloadProgressCallback.onFinish
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView progressText = view.findViewById(R.id.textView_downloadprogress);

        String downloadUrl, fileName;
        if (isPatch) {
            downloadUrl = updateInfo.patchUrl;
            // For versionName "2.1" the file is "2.1.patch"; a full download becomes "2.1.apk" in
            // the same folder.
            fileName = updateInfo.versionName + ".patch";
        } else {
            downloadUrl = updateInfo.downloadUrl;
            fileName = updateInfo.versionName + ".apk";
        }
        String directory = updater.cacheDir.getAbsolutePath();

        // A new OkHttpClient is built for each call, so each retry gets its own client.
        DownloadTask downloadTask = new DownloadTask(downloadUrl, directory, fileName);
        downloadTask.start(new OkHttpClient(), new DownloadProgressCallback(updater, progressDialog, isPatch, updateInfo, progressText, progressBar));
    }
}

/*
 * Reports download progress into the dialog built by AppUpdater.showDownloadDialog, then installs
 * the result or offers a retry. onProgress converts byte counts to megabytes for the text and
 * feeds raw bytes to the progress bar. onFinish closes the dialog and, for a patch, merges it with
 * the installed APK. It then opens the package installer through a FileProvider URI. A failure in
 * either the download or the merge ends in a non-cancelable dialog whose buttons restart the
 * download or hand off to the browser.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.alrolin.ltlibrary.DownloadTask;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import io.sigpipe.jbsdiff.Patch;

import logging.AppLogger;

import www.baidu.com.R;

public final class DownloadProgressCallback implements DownloadTask.DownloadListener {
    public final AppUpdater updater;
    public final Dialog progressDialog;
    public final boolean isPatch;
    public final UpdateInfo updateInfo;
    public final TextView progressText;
    public final ProgressBar progressBar;

    public DownloadProgressCallback(AppUpdater updater, AlertDialog progressDialog, boolean isPatch, UpdateInfo updateInfo, TextView progressText, ProgressBar progressBar) {
        this.updater = updater;
        this.progressDialog = progressDialog;
        this.isPatch = isPatch;
        this.updateInfo = updateInfo;
        this.progressText = progressText;
        this.progressBar = progressBar;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int totalSize, int downloadSize, double spd) {
        // Each value is divided by 1024 twice and formatted with the pattern 0.#. For example, a
        // speed of 1,572,864 gives 1.5M/s and 3,670,016 downloaded bytes gives 3.5.
        String speedText = IoUtils.format("0.#", 1.0 * spd / 1024 / 1024) + "M/s";
        String downloadSizeText = IoUtils.format("0.#", 1.0 * downloadSize / 1024 / 1024);
        String totalSizeText = IoUtils.format("0.#", 1.0 * totalSize / 1024 / 1024);
        String progressText = updater.activity.getString(R.string.download_progress, speedText, downloadSizeText, totalSizeText);
        this.progressText.setText(progressText);

        // The bar's maximum is kept in bytes so setProgress can take downloadSize directly; it is
        // reset only when the reported total changes.
        if (progressBar.getMax() != totalSize) {
            progressBar.setMax(totalSize);
        }
        progressBar.setProgress(downloadSize);
    }

    @Override
    public void onFinish(String filePathName, boolean success) {
        AppLogger.log("download finish.....");
        // The progress dialog is closed on both success and failure, before either the installer
        // or the error dialog appears.
        progressDialog.dismiss();

        if (success && isPatch) {
            // A patch (bsdiff) applies to the installed APK; the merged APK is what gets installed.
            File apk = new File(updater.cacheDir, updateInfo.versionName + ".apk");
            try (FileInputStream oldApk = new FileInputStream(updater.activity.getApplicationInfo().sourceDir);
                 FileInputStream patch = new FileInputStream(filePathName);
                 FileOutputStream out = new FileOutputStream(apk)) {
                // The installed APK and the patch are both read fully into memory. On success, the
                // install step below uses the merged file instead of the patch.
                Patch.patch(IoUtils.readBytes(oldApk), IoUtils.readBytes(patch), out);
                filePathName = apk.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed merge is treated like a failed download and leads to the retry dialog.
                success = false;
            }
        }
        if (success) {
            Activity activity = updater.activity;
            File file = new File(filePathName);
            // The authority is the package name plus .fileprovider, and the file must lie under a
            // path that this provider exposes, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI, and NEW_TASK starts it as a
            // task of its own.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(updater.activity);
            builder.setTitle("\u4e0b\u8f7d\u51fa\u9519");
            builder.setMessage("\u662f\u5426\u91cd\u8bd5?");
            builder.setCancelable(false);
            // Retry recomputes the patch flag from patchUrl, so a failed patch is downloaded as a
            // patch again.
            builder.setPositiveButton("\u91cd\u8bd5", new RetryDownloadListener(updater, updateInfo));
            builder.setNegativeButton("\u6d4f\u89c8\u5668\u4e0b\u8f7d", new BrowserDownloadListener(updater, updateInfo));
            builder.show();
        }
    }

    @Override
    public boolean canResume() {
        return true;
    }

}

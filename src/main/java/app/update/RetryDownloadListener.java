/*
 * Restarts the in-app download when the retry button of the download error dialog is pressed.
 */
package app.update;

import android.content.DialogInterface;
import android.text.TextUtils;

public final class RetryDownloadListener implements DialogInterface.OnClickListener {
    public final AppUpdater updater;
    public final UpdateInfo updateInfo;

    public RetryDownloadListener(AppUpdater updater, UpdateInfo updateInfo) {
        this.updater = updater;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-empty patchUrl means the patch is fetched again, not the full APK.
        boolean isPatch = !TextUtils.isEmpty(updateInfo.patchUrl);
        AppUpdater.showDownloadDialog(updater, updateInfo, isPatch);
    }
}

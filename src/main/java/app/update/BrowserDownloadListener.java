/*
 * A dialog button handler that sends an ACTION_VIEW intent for the update's download URL through
 * the updater's activity, so whatever app handles the link takes over the download.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** After a failed download: opens the download URL in the browser instead. */
public final class BrowserDownloadListener implements DialogInterface.OnClickListener {
    public final AppUpdater updater;
    public final UpdateInfo updateInfo;

    public BrowserDownloadListener(AppUpdater updater, UpdateInfo updateInfo) {
        this.updater = updater;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(updateInfo.downloadUrl);
        intent.setData(uri);
        // If no app can handle the URI, startActivity throws ActivityNotFoundException.
        updater.activity.startActivity(intent);
    }
}

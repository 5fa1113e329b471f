/*
 * Handles the cancel button of the update dialog. It closes the dialog and, if the checkbox is
 * ticked, stores the offered version code so that a later check can pass over it.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

public final class SkipVersionClickListener implements View.OnClickListener {
    public final UpdateContext updateContext;
    public final AlertDialog dialog;
    public final CheckBox skipCheckBox;
    public final UpdateInfo updateInfo;

    public SkipVersionClickListener(UpdateContext updateContext, AlertDialog dialog, CheckBox skipCheckBox, UpdateInfo updateInfo) {
        this.updateContext = updateContext;
        this.dialog = dialog;
        this.skipCheckBox = skipCheckBox;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(View v) {
        updateContext.holder.callback.updater.downloading = true;
        dialog.dismiss();
        boolean skip = skipCheckBox.isChecked();
        if (skip) {
            int versionCode = updateInfo.versionCode;
            // Stored in the private version_info preferences under skip_version.
            // UpdateCheckCallback compares UpdateContext.skippedVersion with the next offered
            // versionCode.
            SharedPreferences.Editor editor = updateContext.activity.getSharedPreferences("version_info", Context.MODE_PRIVATE).edit();
            editor.putInt("skip_version", versionCode);
            // commit writes synchronously, so the value is on disk before onClick returns.
            editor.commit();
        }
    }
}

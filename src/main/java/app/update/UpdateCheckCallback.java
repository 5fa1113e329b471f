/*
 * Turns the server's update JSON into an UpdateInfo and shows the update dialog when one is
 * needed. The is_require value drives the dialog. A value of 0 shows nothing, 2 hides the skip
 * checkbox and the cancel button so the update cannot be declined, and any other value shows both.
 * A version stored as skipped is passed over unless force is set. The dialog's buttons are wired
 * to SkipVersionClickListener and UpdateButtonListener, which share one UpdateContext.
 */
package app.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public final class UpdateCheckCallback implements SingleObserver<Object> {

    public final AppUpdater updater;
    /**
     * The only constructor sets this to false. When true, the skipped version is ignored and the
     * checkbox is hidden.
     */
    public final boolean force;

    public UpdateCheckCallback(AppUpdater updater) {
        this.updater = updater;
        this.force = false;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(Object s) {
        String json = (String) s;
        UpdateInfo info = new UpdateInfo();

        try {
            // The opt getters give 0 or an empty string for absent keys, so a missing patch_url
            // reads as no patch.
            JSONObject obj = new JSONObject(json);

            info.versionCode = obj.optInt("version_code");
            info.versionName = obj.optString("version_name");
            info.downloadUrl = obj.optString("download_url");
            info.patchUrl = obj.optString("patch_url");
            info.updateLog = obj.optString("update_log");
            info.fixLog = obj.optString("fix_log");
            info.requireLevel = obj.optInt("is_require");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (info.requireLevel == 0) {
            return;
        }

        Activity activity = updater.activity;
        UpdateContext context = new UpdateContext(activity, new UpdateHolder(this, info));

        // If version 57 was skipped and the server still offers 57, nothing is shown; a later
        // offer of 58 is shown again.
        if (!this.force && context.skippedVersion == info.versionCode) {
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        ((TextView) contentView.findViewById(R.id.textView_versionname)).setText(info.versionName);

        View barUpdateLog = contentView.findViewById(R.id.layout_update);
        View barFixLog = contentView.findViewById(R.id.layout_fix);
        TextView txvUpdateLog = contentView.findViewById(R.id.textView_updatelog);
        TextView txvFixLog = contentView.findViewById(R.id.textView_fixlog);
        CheckBox checkBox = contentView.findViewById(R.id.checkBox);
        TextView txvUpdate = contentView.findViewById(R.id.textView_confirm);
        TextView txvCancel = contentView.findViewById(R.id.textView_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(contentView);
        builder.setCancelable(false);

        // Level 1, for example, shows the checkbox and the cancel button; level 2 leaves only the
        // update button.
        if (info.requireLevel != 2) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            txvCancel.setVisibility(View.GONE);
        }

        if (force) {
            checkBox.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.updateLog)) {
            barUpdateLog.setVisibility(View.GONE);
        } else {
            UpdateContext.setLogText(txvUpdateLog, info.updateLog);
        }

        if (TextUtils.isEmpty(info.fixLog)) {
            barFixLog.setVisibility(View.GONE);
        } else {
            UpdateContext.setLogText(txvFixLog, info.fixLog);
        }

        AlertDialog dialog = builder.create();
        // Listeners are attached after show and receive the created dialog, so the cancel handler
        // can dismiss it.
        dialog.show();

        txvCancel.setOnClickListener(new SkipVersionClickListener(context, dialog, checkBox, info));
        txvUpdate.setOnClickListener(new UpdateButtonListener(context));
    }

    @Override
    public void onError(Throwable e) {

    }

}

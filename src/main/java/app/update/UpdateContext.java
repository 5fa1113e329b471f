package app.update;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * What the update dialog's buttons share: the activity, the checked update and the version the
 * user chose to skip (prefs "version_info", key "skip_version").
 */
public final class UpdateContext {
    public final Activity activity;
    public final UpdateHolder holder;
    public final int skippedVersion;

    public UpdateContext(Activity activity, UpdateHolder holder) {
        this.activity = activity;
        this.holder = holder;
        this.skippedVersion = activity.getSharedPreferences("version_info", Context.MODE_PRIVATE).getInt("skip_version", -1);
    }

    public static void setLogText(TextView textView, String log) {
        textView.setText(log);
    }
}

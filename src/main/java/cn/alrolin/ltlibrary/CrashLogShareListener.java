/*
 * Dialog button handler that shares logFile through AppUtils.shareFile, using the crash_log string
 * as the chooser title. The file must lie under a path the app's FileProvider exposes.
 */
package cn.alrolin.ltlibrary;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

import www.baidu.com.R;

public final class CrashLogShareListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final File logFile;

    public CrashLogShareListener(Activity activity, File logFile) {
        this.activity = activity;
        this.logFile = logFile;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppUtils.shareFile(activity, activity.getString(R.string.crash_log), logFile.getAbsolutePath());
    }
}

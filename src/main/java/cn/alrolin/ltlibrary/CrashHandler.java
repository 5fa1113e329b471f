/*
 * Uncaught-exception handler that writes a report to crash.txt under crashDir, raises a "crashed"
 * flag in the private "crash" preferences, and ends the process. On a later start, showLastCrash
 * sees the flag and offers the report in a dialog. Both methods build the same file path, and the
 * flag is the only state passed between runs.
 */
package cn.alrolin.ltlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import www.baidu.com.R;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final SharedPreferences prefs;
    public final File crashDir;
    public CrashHandler(Context context, File crashDir) {
        this.context = context;
        this.crashDir = crashDir;
        this.prefs = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        String clientVersion = AppUtils.getAppVersionName(context);
        String packageName = context.getPackageName();
        String crashMessage = e.getMessage();
        long crashTime = System.currentTimeMillis();
        File crashFile = new File(crashDir, "crash.txt");
        StringBuilder msg = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();
        // Report layout: a version and package header line, then the exception message (the text
        // "null" when absent), then one stack frame per line, separated by CRLF.
        msg.append("clientVersion:").append(clientVersion).append(" packageName:").append(packageName).append("\r\n");
        msg.append(crashMessage);
        for (StackTraceElement frame : stackTrace) {
            // Always true after the header, so every frame starts on a new line.
            if (msg.length() > 0) {
                msg.append("\r\n");
            }
            msg.append(frame);
        }
        if (!crashFile.getParentFile().exists()) {
            crashFile.getParentFile().mkdirs();
        }
        // commit writes the flag synchronously, before the process is killed below.
        prefs.edit().putBoolean("crashed", true).commit();
        IoUtils.writeFile(crashFile, msg.toString().getBytes(), false);
        // The process ends here; no previous handler is called.
        Process.killProcess(Process.myPid());
    }

    /**
     * On the first start after a crash: offers the saved log (view it or share it) and clears the
     * flag, so it is offered once.
     */
    public final void showLastCrash(Activity activity) {
        if (!prefs.getBoolean("crashed", false)) {
            return;
        }
        prefs.edit().putBoolean("crashed", false).commit();
        File crashFile = new File(crashDir, "crash.txt");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.crash_log);
        builder.setMessage(R.string.crash_hint);
        builder.setPositiveButton(R.string.view_crash_log, new MessageDialogListener(this, activity, crashFile));
        builder.setNeutralButton(R.string.share_crash_log, new CrashLogShareListener(activity, crashFile));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}

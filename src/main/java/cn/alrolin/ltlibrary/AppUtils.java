/*
 * Static Android helpers: finding installed packages by label or launch intent, reading this app's
 * version name and label, overlay alert dialogs, dp to px, install and share intents through a
 * FileProvider, a landscape test, and moving work between threads. callOnMainThread,
 * callWithResult and runOnMain share one handshake with BlockingTask, ResultTask and
 * NotifyingRunnable. In it, results[0] holds the value, results[1] turns TRUE when the task ends,
 * and errors[0] keeps any RuntimeException. A waiting caller rethrows that exception on its own
 * thread.
 */
package cn.alrolin.ltlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.arch.core.executor.ArchTaskExecutor;
import www.baidu.com.R;

public final class AppUtils {

    /**
     * Takes the first installed package whose label equals appName exactly and stops there. If
     * that package has no launch intent, nothing starts and later packages with the same label are
     * not tried. NEW_TASK is required when the context is not an Activity.
     */
    public static void launchAppByLabel(Context context, String appName) {
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo each : packageInfos) {
            final String label = each.applicationInfo.loadLabel(pm).toString();
            if (label != null && label.equals(appName)) {
                final String packageName = each.packageName;
                final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Keeps the packages that have a launch intent, then adds one JSON object for each with name,
     * package, version_code and version_name. If getPackageInfo throws, the object keeps the
     * fields put so far and is still added.
     */
    public static JSONArray getLaunchableApps(Context context) {
        final ArrayList<ApplicationInfo> result = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo each : packages) {
            final String eachPackageName = each.packageName;
            if (packageManager.getLaunchIntentForPackage(eachPackageName) != null) {
                final ApplicationInfo appInfo = each.applicationInfo;
                result.add(appInfo);
            }
        }
        final JSONArray arr = new JSONArray();
        final PackageManager pm = context.getPackageManager();
        for (ApplicationInfo each : result) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", each.loadLabel(pm));
                obj.put("package", each.packageName);
                final PackageInfo pinfo = pm.getPackageInfo(each.packageName, 0);
                // getLongVersionCode needs API 28; older releases only have the int field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    obj.put("version_code", pinfo.getLongVersionCode());
                } else {
                    obj.put("version_code", pinfo.versionCode);
                }
                obj.put("version_name", pinfo.versionName);
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            arr.put(obj);
        }
        return arr;
    }

    /**
     * Returns this app's versionName, or an empty string when the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The overlay window type lets the dialog appear over other apps from any context, which needs
     * the draw-over-other-apps permission. The window sits at the top of the screen.
     */
    public static void showAlert(Context context, String title, String message) {
        final Dialog dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.confirm, null)
            .create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
    }

    /**
     * Rounds by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28
     * px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAppLabel(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // On the main thread the task runs on a new thread and the caller waits for its result.
    public static <T> T callOnMainThread(ResultSupplier<T> task) {
        // Off the main thread the task simply runs inline on the caller.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return task.run();
        }
        // results also serves as the lock; results[1] is the done flag that BlockingTask sets
        // after storing the value or the error.
        final Object[] results = new Object[2];
        final RuntimeException[] errors = new RuntimeException[1];
        new Thread(new BlockingTask(results, task, errors)).start();
        synchronized (results) {
            try {
                // Checking the flag under the lock covers a worker that finished first: its
                // notifyAll has already passed, and waiting anyway would never return.
                if (results[1] == null) {
                    results.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (errors[0] != null) {
            throw errors[0];
        }
        return (T) results[0];
    }

    /**
     * Off the main thread the task runs synchronously. On the main thread it starts on a new
     * thread and this returns at once; a RuntimeException from that thread stays in errors and is
     * not rethrown.
     */
    public static void runAsync(cn.alrolin.automationlib.SwitchedRunnable task) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
            return;
        }
        final Object[] results = new Object[2];
        final RuntimeException[] errors = new RuntimeException[1];
        new Thread(new AsyncRunnable(task, errors, results)).start();
    }

    /**
     * The authority is the package name plus .fileprovider, so a provider with that authority must
     * cover the file's path, or getUriForFile throws IllegalArgumentException. The grant flags let
     * the installer read the URI.
     */
    public static void installApk(Context context, String apkFile) {
        final Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkFile));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isLandscape(Context context) {
        // From API 30 the rotation decides: 90 or 270 is landscape and 0 is portrait. For 180,
        // devices whose Build.BRAND matches the string below get false, and the rest compare the
        // current window bounds, landscape when wider than tall. Older releases use the
        // Configuration orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final int rotation = wm.getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                return true;
            } else if (rotation == Surface.ROTATION_0) {
                return false;
            } else if (Build.BRAND.equalsIgnoreCase("huawei")) {
                return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            } else {
                final Rect rect = wm.getCurrentWindowMetrics().getBounds();
                return rect.width() > rect.height();
            }
        } else {
            int screenOrientation = context.getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            }
        }
        return false;
    }

    // Off the main thread the task is posted to the main thread and the caller waits for its result.
    public static <T> T callWithResult(ResultSupplier<T> task) {
        // Runs inline here because posting to the main thread and then waiting would block the
        // very thread that must run the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return task.run();
        }
        final Object[] results = new Object[2];
        final RuntimeException[] errors = new RuntimeException[1];
        ArchTaskExecutor.getInstance().postToMainThread(new ResultTask(results, task, errors, 0));
        synchronized (results) {
            try {
                if (results[1] == null) {
                    results.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (errors[0] != null) {
            throw errors[0];
        }
        return (T) results[0];
    }

    /**
     * Runs inline on the main thread; otherwise the runnable is posted. Only with sync true does
     * the caller wait and get the runnable's RuntimeException rethrown; with sync false the call
     * returns at once and a failure stays in errors.
     */
    public static void runOnMain(Runnable runnable, boolean sync) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final Object[] results = new Object[2];
        final RuntimeException[] errors = new RuntimeException[1];
        ArchTaskExecutor.getInstance().postToMainThread(new NotifyingRunnable(runnable, errors, sync, results));
        if (sync) {
            synchronized (results) {
                try {
                    if (results[1] == null) {
                        results.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (errors[0] != null) {
                throw errors[0];
            }
        }
    }

    /**
     * The MIME type comes from the content resolver for the FileProvider URI, and the chosen app
     * gets read permission on it. The same authority rule as installApk applies.
     */
    public static void shareFile(Activity activity, String title, String sharedFilePath) {
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
		final Uri shareFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(sharedFilePath));
		final String contentType = activity.getContentResolver().getType(shareFileUri);
		shareIntent.setDataAndType(shareFileUri, contentType);
        shareIntent .putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent = Intent.createChooser(shareIntent, title);
        activity.startActivity(shareIntent);
    }


    /**
     * Value-returning task for callOnMainThread and callWithResult; a RuntimeException it throws
     * is rethrown to the caller.
     */
    public interface ResultSupplier<T> {
        T run();
	}
}

package action;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

/**
 * Opens an app by its package name, or by its label when no such package can be launched.
 */
public class AppStep extends Action {
    public String packageName;
    public String appName;
    public double postpone;

    @Override
    public double execute(AETask task) {
        boolean launched = !TextUtils.isEmpty(packageName) && task.screenCapturer.canLaunchApp(packageName);
        if (!launched && !TextUtils.isEmpty(appName)) {
            task.screenCapturer.launchApp(appName);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(16, packageName);
    }
}

package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Runs an action of an APK plugin: loads className from the plugin's APK (its native libraries from
 * libsDir) and calls its static execute(Context, String action, String params); the result, if
 * any, goes into the variable.
 */
public class PluginStep extends Action {
    public String apkPath;
    public File libsDir;
    public String className;
    public String action;
    public String params;
    public AEVariable variable;
    public double postpone;
    public String error;

    @Override
    public double execute(AETask task) {
        error = null;
        if (apkPath == null || !new File(apkPath).exists()) {
            error = "plugin not found: " + apkPath;
            return postpone;
        }
        try {
            File cache = task.context.getCodeCacheDir();
            DexClassLoader loader = new DexClassLoader(apkPath, cache.getAbsolutePath(),
                    libsDir != null ? libsDir.getAbsolutePath() : null, getClass().getClassLoader());
            Method method = loader.loadClass(className).getMethod("execute",
                    android.content.Context.class, String.class, String.class);
            Object result = method.invoke(null, task.context, action, params);
            if (variable != null && result != null) {
                variable.setValue(task, result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e.toString();
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = record(20, action);
        if (error != null) {
            try {
                json.put("exception", error);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}

package plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An APK plugin a script uses: its package and the md5 of the build it needs. apkPath is where the
 * service finds that APK.
 */
public class ApkPlugin {
    public String packageName;
    public String md5;
    public String apkPath;

    public ApkPlugin(JSONObject json) {
        packageName = json.optString("package_name");
        md5 = json.optString("md5");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            json.put("md5", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

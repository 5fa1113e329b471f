package plugin;

import cn.alrolin.framework.base.JSPluginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JS plugin a script uses, by uuid and type; the service fills in the plugin itself (info) and its
 * name.
 */
public class JsPluginRef {
    public String uuid;
    public int type;
    public String name;
    public JSPluginInfo info;

    public JsPluginRef(JSONObject json) {
        uuid = json.optString("uuid");
        type = json.optInt("type");
        name = json.optString("name");
    }

    /**
     * The key the service and the task know the plugin by.
     */
    public String key() {
        return uuid + "_" + type;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("type", type);
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

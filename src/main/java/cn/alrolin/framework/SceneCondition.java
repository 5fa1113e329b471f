package cn.alrolin.framework;

import android.graphics.Rect;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of a checked condition for playback: scene, condition, its items and, when it
 * triggered, the actions that ran.
 */
public final class SceneCondition {
    public String sceneName;
    public String conditionName;
    public String items;
    public String actions;
    public boolean isTrigger;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("scene_name", sceneName);
            json.put("condition_name", conditionName);
            json.put("is_trigger", isTrigger);
            json.put("is_common", false);
            json.put("is_scene_condition", false);
            json.put("items", items);
            if (!TextUtils.isEmpty(actions)) {
                json.put("actions", actions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A rectangle a script reported as matched, with its name and similarity.
     */
    public static class MatchOption {
        public String name;
        public float threshold;
        public Rect region;
    }
}

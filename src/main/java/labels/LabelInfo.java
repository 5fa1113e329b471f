package labels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detection label of the script's model: its id and the class name the model reports.
 */
public class LabelInfo {
    public String id;
    public String name;

    public LabelInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

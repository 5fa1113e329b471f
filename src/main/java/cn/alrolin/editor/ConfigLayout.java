/*
 * One row of a configuration layout: a variable group, a separator or text, chosen by the three
 * type constants, with optional text and a list of EditorVariable references. The JSON constructor
 * resolves each id in "variable_list" through the script, and toJson writes back the ids of the
 * non-null entries. cvsEquals compares type, text and variables through cvsIdEquals, while
 * hashCode hashes the list itself.
 */
package cn.alrolin.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLayout extends EditorItem {

    public final static int TYPE_CONFIG_VARIABLE = 1;
    public final static int TYPE_SEPARATOR = 2;
    public final static int TYPE_TEXT = 3;
    private int mType;
    private String mText;
    private List<EditorVariable> mVariables;

    /**
     * Leaves text and list null; addVariable creates the list on first use, and toJson omits
     * "variable_list" while it is null.
     */
    public ConfigLayout(int type) {
        this.mType = type;
    }

    public ConfigLayout(EditorScript script, JSONObject object) {
        // Without a "type" key mType stays 0, which matches none of the constants.
        if (object.has("type")) {
            mType = object.optInt("type");
        }
        mText = object.optString("text");
        mVariables = new ArrayList<>();
        if (object.has("variable_list")) {
            JSONArray array = object.optJSONArray("variable_list");
            for (int i = 0; i < array.length(); i++) {
                String id = array.optString(i);
                // Each lookup result is appended even if null, so list positions follow the stored
                // ids.
                EditorVariable ev = script.getVariable(id);
                mVariables.add(ev);
            }
        }
    }

    public void addVariable(EditorVariable vdr) {
        if (mVariables == null) {
            mVariables = new ArrayList<>();
        }
        mVariables.add(vdr);
    }

    @Override
    public boolean cvsEquals(EditorItem o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigLayout that = (ConfigLayout) o;
        return mType == that.mType &&
                Objects.equals(mText, that.mText) && cvsIdEquals(mVariables, that.mVariables);
    }

    public String getText() {
        return mText;
    }

    public int getType() {
        return mType;
    }

    public List<EditorVariable> getVariables() {
        return mVariables;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mText, mVariables);
    }

    public void setText(String text) {
        this.mText = text;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setVariables(List<EditorVariable> variables) {
        this.mVariables = variables;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", mType);
            object.put("text", mText);
            JSONArray array = new JSONArray();
            if (mVariables != null) {
                for (EditorVariable variable : mVariables) {
                    // Null entries are skipped, so an id whose lookup gave null is lost when saved
                    // again.
                    if (variable == null) {
                        continue;
                    }
                    array.put(variable.getId());
                }
                object.put("variable_list", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

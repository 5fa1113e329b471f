/*
 * Editor-side model of a condition run by a JS plugin attached to the script. It stores the
 * plugin's uuid and type, the condition name inside the plugin, and a map from the names the
 * plugin reads to script variables. createCondition looks the plugin up in the script and copies
 * its code or bytecode into a ScriptEngineAction named from uuid and type. It then binds each
 * named variable to the task's variable with the same id, and toJson writes the same data back.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import plugin.JsPluginRef;
import task.actions.ActionResult;
import task.actions.ScriptEngineAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds when a condition of a JS plugin of the script (by uuid and plugin type) returns "true".
 * variables names the task variables the plugin reads, by the names it reads them under.
 */
public class EditorJSPluginCondition extends IEditorCondition {
    private String mUuid;
    private int mPluginType;
    private String mConditionName;
    /**
     * Names the plugin reads, mapped to script variables. Values may be null when an id is
     * unknown, and entries keep the order in which the JSON keys were iterated.
     */
    private Map<String, EditorVariable> mVariables = new LinkedHashMap<>();

    public EditorJSPluginCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mUuid = json.optString("uuid");
        mPluginType = json.optInt("plugin_type");
        mConditionName = json.optString("condition");
        JSONObject variables = json.optJSONObject("variables");
        if (variables != null) {
            Iterator<String> keys = variables.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // An unknown id is stored as a null value under its name; createCondition and
                // toJson both skip such entries.
                mVariables.put(name, script.getVariable(variables.optString(name)));
            }
        }
    }

    public EditorJSPluginCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        ScriptEngineAction condition = new ScriptEngineAction();
        // The plugin comes from the script, not the task. When it or its info is missing, the code
        // fields of the condition keep their defaults.
        JsPluginRef plugin = mScript.getJsPlugin(mUuid, mPluginType);
        // The script name joins uuid and type with an underscore, so uuid "abc" and type 2 give
        // "abc_2".
        condition.scriptName = mUuid + "_" + mPluginType;
        condition.actionName = mConditionName;
        if (plugin != null && plugin.info != null) {
            // Bytecode and source are both copied, along with the plugin's own binary flag.
            condition.useBytecode = plugin.info.isBinary();
            condition.bytecode = plugin.info.getBinary();
            condition.scriptSource = plugin.info.getCode();
        }
        // A fresh map is built on each call, so names bound to null variables are simply absent
        // from it.
        condition.variables = new HashMap<>();
        for (Map.Entry<String, EditorVariable> entry : mVariables.entrySet()) {
            if (entry.getValue() != null) condition.variables.put(entry.getKey(), task.getVariable(entry.getValue().getId()));
        }
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.js_plugin_condition_brief, IoUtils.colorText(mConditionName, "#E0702E"));
    }

    @Override
    public boolean checkColorUseage(String id) {
        return false;
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return false;
    }

    @Override
    public boolean checkImageUseage(String id) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        // Null entries are skipped, so an unresolved name never matches an id.
        return mVariables.values().stream().anyMatch(v -> v != null && v.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorJSPluginCondition that = (EditorJSPluginCondition) item;
        return mRelation == that.mRelation
                && Objects.equals(mUuid, that.mUuid)
                && mPluginType == that.mPluginType
                && Objects.equals(mConditionName, that.mConditionName)
                && mVariables.keySet().equals(that.mVariables.keySet());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUuid, mPluginType, mConditionName, mVariables);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("uuid", mUuid);
            json.put("plugin_type", mPluginType);
            json.put("condition", mConditionName);
            JSONObject variables = new JSONObject();
            for (Map.Entry<String, EditorVariable> e : mVariables.entrySet()) {
                // Names bound to no variable are dropped here, so they disappear from the saved
                // JSON.
                if (e.getValue() == null) continue;
                e.getValue().setUsed();
                variables.put(e.getKey(), e.getValue().getId());
            }
            // The variables object is always written, possibly empty.
            json.put("variables", variables);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

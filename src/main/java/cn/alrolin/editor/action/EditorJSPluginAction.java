/*
 * Links an editor entry to an action of a JS plugin held by the script, and builds a JsPluginStep
 * for it. The constructor reads the plugin's uuid and type, the action name, and a map from names
 * used by the plugin to variable ids. createAction looks up the plugin's code through mScript,
 * names the script from the uuid and type, and looks up each mapped variable in the task. toJson
 * writes the same keys back and skips names that have no variable.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.JsPluginStep;
import plugin.JsPluginRef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Runs an action of a JS plugin of the script (by uuid and plugin type). variables names the task
 * variables the plugin reads, by the names it reads them under.
 */
public class EditorJSPluginAction extends IEditorAction {
    private String mUuid;
    private int mPluginType;
    private String mActionName;
    /**
     * Maps a plugin-side name to an editor variable; LinkedHashMap keeps the JSON key order, and a
     * value may be null, which createAction and toJson skip.
     */
    private Map<String, EditorVariable> mVariables = new LinkedHashMap<>();

    public EditorJSPluginAction(EditorScript script, JSONObject json) {
        super(script, json);
        mUuid = json.optString("uuid");
        mPluginType = json.optInt("plugin_type");
        mActionName = json.optString("action");
        JSONObject variables = json.optJSONObject("variables");
        if (variables != null) {
            // Each key of "variables" is a name the plugin uses, and its value is a variable id.
            Iterator<String> keys = variables.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Whatever getVariable returns is kept, even null, so the name stays in the map.
                mVariables.put(name, script.getVariable(variables.optString(name)));
            }
        }
    }

    public EditorJSPluginAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 29;
    }

    @Override
    public Action createAction(AETask task) {
        JsPluginStep step = new JsPluginStep();
        step.postpone = mPostpone;
        // The plugin is looked up each time a step is built, so later plugin updates reach new
        // steps.
        JsPluginRef plugin = mScript.getJsPlugin(mUuid, mPluginType);
        // For example, uuid "abc" with type 2 gives the script name "abc_2".
        step.action.scriptName = mUuid + "_" + mPluginType;
        step.action.actionName = mActionName;
        // When the plugin or its info is missing, the bytecode flag, the bytecode and the source
        // keep the step's defaults.
        if (plugin != null && plugin.info != null) {
            step.action.useBytecode = plugin.info.isBinary();
            step.action.bytecode = plugin.info.getBinary();
            step.action.scriptSource = plugin.info.getCode();
        }
        // A fresh map per step, so steps never share variable bindings.
        step.action.variables = new HashMap<>();
        for (Map.Entry<String, EditorVariable> entry : mVariables.entrySet()) {
            // Entries with no variable are dropped, and each kept name gets the task's copy of the
            // variable.
            if (entry.getValue() != null) step.action.variables.put(entry.getKey(), task.getVariable(entry.getValue().getId()));
        }
        return step;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.js_plugin_brief, IoUtils.colorText(mActionName, "#E0702E"));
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
        // True when any mapped variable has this id; null values are ignored.
        return mVariables.values().stream().anyMatch(v -> v != null && v.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorJSPluginAction that = (EditorJSPluginAction) item;
        // Variable maps are compared by their names only, so two actions that bind the same names
        // to different variables still count as equal.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && Objects.equals(mUuid, that.mUuid)
                && mPluginType == that.mPluginType
                && Objects.equals(mActionName, that.mActionName)
                && mVariables.keySet().equals(that.mVariables.keySet());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUuid, mPluginType, mActionName, mVariables);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("uuid", mUuid);
            json.put("plugin_type", mPluginType);
            json.put("action", mActionName);
            JSONObject variables = new JSONObject();
            for (Map.Entry<String, EditorVariable> e : mVariables.entrySet()) {
                // Null bindings are left out, so after a reload that name is missing from the map.
                if (e.getValue() == null) continue;
                e.getValue().setUsed();
                variables.put(e.getKey(), e.getValue().getId());
            }
            // Written even when empty, so a reload finds an object and restores an empty map.
            json.put("variables", variables);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

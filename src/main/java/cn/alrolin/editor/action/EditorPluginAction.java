/*
 * Turns an APK-plugin entry of the editor's JSON into a PluginStep and writes it back. The
 * constructor reads the package and class names, the action, the raw params string and an optional
 * result variable. createAction finds the plugin's APK through mScript by package name, adds the
 * script's shared library folder, and looks up the variable in the task by id. The usage check,
 * the comparison and toJson use the same fields.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.PluginStep;
import plugin.ApkPlugin;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Runs an action of an APK plugin of the script: the plugin's class class_name is called with the
 * action name and params, and what it returns goes into the variable.
 */
public class EditorPluginAction extends IEditorAction implements ActionMarker {
    /**
     * Key used to find the plugin's APK in the script; it is not passed to the step.
     */
    private String mPackageName;
    private String mClassName;
    private String mActionName;
    /**
     * Raw params string, passed to the step unchanged.
     */
    private String mParams;
    private EditorVariable mVariable;

    public EditorPluginAction(EditorScript script, JSONObject json) {
        super(script, json);
        mPackageName = json.optString("package_name");
        mClassName = json.optString("class_name");
        mActionName = json.optString("action");
        mParams = json.optString("params");
        // The result variable is optional and stays null when "var_id" is absent.
        if (json.has("var_id")) mVariable = script.getVariable(json.optString("var_id"));
    }

    /**
     * Blank action: every string and the variable stay null.
     */
    public EditorPluginAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 20;
    }

    @Override
    public Action createAction(AETask task) {
        PluginStep step = new PluginStep();
        step.postpone = mPostpone;
        // The plugin is looked up each time a step is built; if it is not found, apkPath is null.
        ApkPlugin plugin = mScript.getApkPlugin(mPackageName);
        step.apkPath = plugin != null ? plugin.apkPath : null;
        // The libraries folder comes from the script, the same for every plugin action.
        step.libsDir = mScript.getPluginLibsDir();
        step.className = mClassName;
        step.action = mActionName;
        step.params = mParams;
        // With no variable set, step.variable keeps its default.
        if (mVariable != null) step.variable = task.getVariable(mVariable.getId());
        return step;
    }

    @Override
    public String detail() {
        // Colours the action name for the brief.
        return mScript.getContext().getString(R.string.plugin_action_brief, IoUtils.colorText(mActionName, "#E0702E"));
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
        // The result variable is the only one this action can use.
        return (mVariable != null && mVariable.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorPluginAction that = (EditorPluginAction) item;
        // All four strings, the delay and the variable must match.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && Objects.equals(mPackageName, that.mPackageName)
                && Objects.equals(mClassName, that.mClassName)
                && Objects.equals(mActionName, that.mActionName)
                && Objects.equals(mParams, that.mParams)
                && EditorVariable.checkSameVariable(mVariable, that.mVariable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mClassName, mActionName, mParams, mVariable);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // Null strings, as in a blank action, make org.json's put remove the key instead of
            // storing null.
            json.put("package_name", mPackageName);
            json.put("class_name", mClassName);
            json.put("action", mActionName);
            json.put("params", mParams);
            if (mVariable != null) {
                // Marks the variable as used before writing its id.
                mVariable.setUsed();
                json.put("var_id", mVariable.getId());
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}

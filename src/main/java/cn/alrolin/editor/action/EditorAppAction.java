/*
 * Reads an app-opening action's package name and label from JSON, writes them back under the same
 * keys, and turns them into an AppStep together with mPostpone. It refers to no colour, gesture,
 * image, label or variable, so every usage check returns false and it keeps none of the script's
 * assets in use.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.AppStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Opens an app by its package name, or by its label (app_name) when that package cannot be launched.
 */
public class EditorAppAction extends IEditorAction implements ActionMarker {
    private String mPackageName;
    private String mAppName;

    public EditorAppAction(EditorScript script, JSONObject json) {
        super(script, json);
        // optString gives an empty string for an absent key, so both fields are non-null after
        // reading from JSON; with the script-only constructor they stay null.
        mPackageName = json.optString("package_name");
        mAppName = json.optString("app_name");
    }

    public EditorAppAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public Action createAction(AETask task) {
        AppStep step = new AppStep();
        step.postpone = mPostpone;
        step.packageName = mPackageName;
        step.appName = mAppName;
        return step;
    }

    @Override
    public String detail() {
        // Shows the label when it is non-empty and the package name otherwise, coloured and
        // inserted into a string resource; this needs the script to have a context.
        return mScript.getContext().getString(R.string.app_brief, IoUtils.colorText(mAppName != null && !mAppName.isEmpty() ? mAppName : mPackageName, "#E0702E"));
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
        return false;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorAppAction that = (EditorAppAction) item;
        // Compares mPostpone as well as both names; a null name and an empty one count as
        // different.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && Objects.equals(mPackageName, that.mPackageName)
                && Objects.equals(mAppName, that.mAppName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mAppName);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("package_name", mPackageName);
            json.put("app_name", mAppName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

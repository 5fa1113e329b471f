/*
 * Wraps raw JavaScript text typed in the editor as a JsStep and stores it under the "script" JSON
 * key. Only the delay and the script text are carried over. The usage checks all return false
 * because the text is never parsed.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import action.Action;
import action.JsStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Runs a piece of JavaScript with the task's variables.
 */
public class EditorJSAction extends IEditorAction {
    private String mScriptText;

    public EditorJSAction(EditorScript script, JSONObject json) {
        super(script, json);
        // optString gives an empty string when "script" is missing, so a loaded action never holds
        // null.
        mScriptText = json.optString("script");
    }

    public EditorJSAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public Action createAction(AETask task) {
        JsStep step = new JsStep();
        step.postpone = mPostpone;
        // Writes into the script holder of the new JsStep, so JsStep must already hold that object
        // when it is created.
        step.script.script = mScriptText;
        return step;
    }

    @Override
    public String detail() {
        // The brief takes no arguments, so the script text itself is never shown.
        return mScript.getContext().getString(R.string.js_action_brief);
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
        // Variable names inside the JS text are not inspected, so a variable used only there is
        // never reported as in use.
        return false;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorJSAction that = (EditorJSAction) item;
        // Actions match by delay and exact script text.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && Objects.equals(mScriptText, that.mScriptText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mScriptText);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // On a blank action the text is null, and org.json's put with a null value removes the
            // key instead of storing it.
            json.put("script", mScriptText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

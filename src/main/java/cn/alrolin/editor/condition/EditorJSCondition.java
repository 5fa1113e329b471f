/*
 * Editor-side model of a JavaScript condition. It loads source text from "script", passes it
 * unchanged to a QuickJsAction when building the runtime condition, and writes it back. It holds
 * no references, so every reference check is false, and its brief does not include the source.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import task.actions.ActionResult;
import task.actions.QuickJsAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds when a piece of JavaScript returns the string "true".
 */
public class EditorJSCondition extends IEditorCondition {
    /**
     * Script source as stored under "script"; the short constructor leaves it null.
     */
    private String mScriptText;

    public EditorJSCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mScriptText = json.optString("script");
    }

    public EditorJSCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        QuickJsAction condition = new QuickJsAction();
        // Only the source is set on the runtime condition.
        condition.script = mScriptText;
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.js_condition_brief);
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
        EditorJSCondition that = (EditorJSCondition) item;
        // Scripts compare as exact strings, so a whitespace change makes two conditions differ.
        return mRelation == that.mRelation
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
            // A null script puts nothing under the key, since org.json's put removes the key for a
            // null value.
            json.put("script", mScriptText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

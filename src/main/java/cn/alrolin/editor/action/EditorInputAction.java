/*
 * Turns an input-text entry of the editor's JSON into an InputTextStep and writes it back. The
 * constructor reads the variable id and the clear flag. createAction copies the delay and the flag
 * and looks up the variable in the task by id. The other methods report which variable is used,
 * compare two actions and serialise them.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.InputTextStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Types a variable's value (an unnamed variable holds the literal text) into the focused input
 * field, replacing its text when clear is set.
 */
public class EditorInputAction extends IEditorAction implements ActionMarker {
    /**
     * The variable whose value is typed; the step only gets a text when this is non-null.
     */
    private EditorVariable mText;
    private boolean mClear;

    public EditorInputAction(EditorScript script, JSONObject json) {
        super(script, json);
        // Unlike the optional keys of the other actions, "var_id" is read without a has() check,
        // and optBoolean makes mClear false when "clear" is missing.
        mText = script.getVariable(json.optString("var_id"));
        mClear = json.optBoolean("clear");
    }

    public EditorInputAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Action createAction(AETask task) {
        InputTextStep step = new InputTextStep();
        step.postpone = mPostpone;
        step.clear = mClear;
        // A null mText leaves step.text as the step's own default.
        if (mText != null) step.text = task.getVariable(mText.getId());
        return step;
    }

    @Override
    public String detail() {
        // Colours the variable's info for the brief, or shows an empty string when no variable is
        // set.
        return mScript.getContext().getString(R.string.input_brief, IoUtils.colorText(mText != null ? mText.getInfo() : "", "#2C55B7"));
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
        // The text variable is the only one this action can use.
        return (mText != null && mText.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorInputAction that = (EditorInputAction) item;
        // Two inputs match when delay, variable and clear flag all match.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && EditorVariable.checkSameVariable(mText, that.mText)
                && mClear == that.mClear;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mText, mClear);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mText != null) {
                // Marks the variable as used before writing its id, so the saved script keeps it.
                mText.setUsed();
                json.put("var_id", mText.getId());
            }
            json.put("clear", mClear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

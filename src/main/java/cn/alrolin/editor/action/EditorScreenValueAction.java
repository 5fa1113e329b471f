/*
 * Editor-side model of a step that puts OCR-read screen text into a variable. The JSON gives a
 * target variable id and an optional text spec. createAction resolves the variable in the task and
 * keeps only the OCR parameters of the runtime text info, and toJson writes both back. Reference
 * checks look at the target variable and ask the text spec about any variables it holds.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorTextInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.ScreenValueStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Reads the text OCR finds in a region of the screen into a variable. The text spec gives the
 * region (its search variable) and how the image is prepared.
 */
public class EditorScreenValueAction extends IEditorAction {
    /**
     * Variable that receives the text. It is null when the id is not known to the script or after
     * the short constructor, and every method checks for that.
     */
    private EditorVariable mVariable;
    private EditorTextInfo mTextInfo;

    public EditorScreenValueAction(EditorScript script, JSONObject json) {
        super(script, json);
        mVariable = script.getVariable(json.optString("var_id"));
        // The spec is only built when the key exists, so an action without one keeps mTextInfo
        // null and createAction leaves the step's params unset.
        if (json.has("text_info")) mTextInfo = new EditorTextInfo(script, json.optJSONObject("text_info"));
    }

    public EditorScreenValueAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public Action createAction(AETask task) {
        ScreenValueStep step = new ScreenValueStep();
        if (mVariable != null) step.variable = task.getVariable(mVariable.getId());
        // The full text info is built for the task, but only its ocrParams field reaches the step.
        if (mTextInfo != null) step.params = mTextInfo.toTextInfo(task).ocrParams;
        return step;
    }

    @Override
    public String detail() {
        // With no variable, an empty string is coloured and inserted, so the brief still formats.
        return mScript.getContext().getString(R.string.screen_value_brief, IoUtils.colorText(mVariable != null ? mVariable.getInfo() : "", "#349FEF"));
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
        // Counts both the direct target and any variable the text spec refers to, so a variable
        // used only inside the spec still counts as referenced.
        return (mVariable != null && mVariable.getId().equals(id)) || (mTextInfo != null && mTextInfo.checkVariableUseage(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorScreenValueAction that = (EditorScreenValueAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0
                && EditorVariable.checkSameVariable(mVariable, that.mVariable)
                && isSameCVS(mTextInfo, that.mTextInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVariable, mTextInfo);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mVariable != null) {
                // Marks the target as used while saving; the text spec serializes itself through
                // its own toJson.
                mVariable.setUsed();
                json.put("var_id", mVariable.getId());
            }
            if (mTextInfo != null) json.put("text_info", mTextInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

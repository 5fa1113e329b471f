/*
 * Editor-side model of a step that finds text on screen by OCR and saves its position into a
 * variable. It reads an optional text spec, a target variable, an optional index variable and a
 * save-all flag. createAction builds the runtime text info for the task and resolves both
 * variables there by id, and toJson writes the same keys back. The brief names the target and the
 * spec's text variable, and reference checks cover all three sources of variables.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorTextInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.TextCoordStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Saves where OCR reads text matching the spec into a variable: all lines, or the one at the index.
 */
public class EditorTextCoordAction extends IEditorAction {
    /**
     * Text spec. It is null when "text_info" is absent, and the step's textInfo is then not set.
     */
    private EditorTextInfo mTextInfo;
    private EditorVariable mVariable;
    /**
     * Optional variable given to the step as its index variable; null unless "index_id" is present
     * and known.
     */
    private EditorVariable mIndexVariable;
    /**
     * False when "save_all" is missing or after the short constructor; passed straight to the step
     * as saveAll.
     */
    private boolean mSaveAll;

    public EditorTextCoordAction(EditorScript script, JSONObject json) {
        super(script, json);
        if (json.has("text_info")) mTextInfo = new EditorTextInfo(script, json.optJSONObject("text_info"));
        mVariable = script.getVariable(json.optString("var_id"));
        if (json.has("index_id")) mIndexVariable = script.getVariable(json.optString("index_id"));
        mSaveAll = json.optBoolean("save_all");
    }

    public EditorTextCoordAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 27;
    }

    @Override
    public Action createAction(AETask task) {
        TextCoordStep step = new TextCoordStep();
        step.saveAll = mSaveAll;
        // Unlike the screen-value action, this passes on the whole runtime text info, not only its
        // OCR parameters.
        if (mTextInfo != null) step.textInfo = mTextInfo.toTextInfo(task);
        if (mVariable != null) step.variable = task.getVariable(mVariable.getId());
        if (mIndexVariable != null) step.indexVariable = task.getVariable(mIndexVariable.getId());
        return step;
    }

    @Override
    public String detail() {
        // Two colours separate the target variable from the spec's text variable. Each falls back
        // to an empty string when missing, including when the spec has no text variable.
        return mScript.getContext().getString(R.string.save_text_coord_brief, IoUtils.colorText(mVariable != null ? mVariable.getInfo() : "", "#349FEF"), IoUtils.colorText(mTextInfo != null && mTextInfo.getTextVariable() != null ? mTextInfo.getTextVariable().getInfo() : "", "#2C55B7"));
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
        // The spec is asked first, then the target and index variables; any hit counts.
        return (mTextInfo != null && mTextInfo.checkVariableUseage(id)) || (mVariable != null && mVariable.getId().equals(id)) || (mIndexVariable != null && mIndexVariable.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorTextCoordAction that = (EditorTextCoordAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVS(mTextInfo, that.mTextInfo)
                && EditorVariable.checkSameVariable(mVariable, that.mVariable)
                && EditorVariable.checkSameVariable(mIndexVariable, that.mIndexVariable)
                && mSaveAll == that.mSaveAll;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTextInfo, mVariable, mIndexVariable, mSaveAll);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // The spec serializes itself; only the two direct variables are marked used here.
            if (mTextInfo != null) json.put("text_info", mTextInfo.toJson());
            if (mVariable != null) {
                mVariable.setUsed();
                json.put("var_id", mVariable.getId());
            }
            if (mIndexVariable != null) {
                mIndexVariable.setUsed();
                json.put("index_id", mIndexVariable.getId());
            }
            // Always written, so false is saved explicitly.
            json.put("save_all", mSaveAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

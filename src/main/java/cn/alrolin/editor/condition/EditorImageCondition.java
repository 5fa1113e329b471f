/*
 * Editor-side model of an image-match condition. The JSON gives an image id, an optional search
 * variable, the wanted state, a confirm time and a reset flag. createCondition copies these into a
 * TemplateMatchAction and looks the image and the variable up in the task by id. toJson writes the
 * same keys back, and the brief picks its wording from the state.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorImage;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.TemplateMatchAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds while a template image is (state 1) or is not (state 2) on the screen, in the search
 * variable's rects or else in the image's own search rect, for timeout seconds.
 */
public class EditorImageCondition extends IEditorCondition {
    /**
     * Template image from the script; null if "image_id" is unknown to it.
     */
    private EditorImage mImage;
    /**
     * Optional search region; when it is null the matcher's regionVariable stays unset.
     */
    private EditorVariable mSearch;
    /**
     * Defaults to 1. The brief treats 2 as the absent case and any other value as present.
     */
    private int mState = 1;
    /**
     * Seconds passed on as confirmTime; 0 when "timeout" is missing.
     */
    private double mTimeout = 0.0;
    /**
     * optBoolean gives false when "reset_timeout" is missing.
     */
    private boolean mResetTimeout;

    public EditorImageCondition(EditorScript script, JSONObject json) {
        super(script, json);
        mImage = script.getImageInfo(json.optString("image_id"));
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("state")) mState = json.optInt("state");
        if (json.has("timeout")) mTimeout = json.optDouble("timeout");
        mResetTimeout = json.optBoolean("reset_timeout");
    }

    public EditorImageCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        TemplateMatchAction condition = new TemplateMatchAction();
        // The editor relation is carried onto the runtime condition.
        condition.relation = mRelation;
        condition.condition = mState;
        // The editor's timeout becomes the matcher's confirm time.
        condition.confirmTime = mTimeout;
        condition.resetTimeout = mResetTimeout;
        // The image is resolved through the task by the same id, not through the script.
        if (mImage != null) condition.templateConfig = task.findImageById(mImage.getId());
        if (mSearch != null) condition.regionVariable = task.getVariable(mSearch.getId());
        return condition;
    }

    @Override
    public String detail() {
        String name = IoUtils.colorText(mImage != null ? mImage.getName() : "", "#EFBD34");
        // Only state 2 selects the absent wording, so a state of 1 or 3 both read as present.
        return mScript.getContext().getString(mState == 2 ? R.string.image_condition_absent_brief : R.string.image_condition_brief, name);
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
        // Only the template image counts as an image reference; the search variable is reported by
        // checkVariableUseage.
        return (mImage != null && mImage.getId().equals(id));
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        return (mSearch != null && mSearch.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorImageCondition that = (EditorImageCondition) item;
        return mRelation == that.mRelation
                && isSameCVS(mImage, that.mImage)
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && mState == that.mState
                && Double.compare(mTimeout, that.mTimeout) == 0
                && mResetTimeout == that.mResetTimeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mImage, mSearch, mState, mTimeout, mResetTimeout);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // The image id is written without marking anything used; only the search variable gets
            // setUsed.
            if (mImage != null) json.put("image_id", mImage.getId());
            if (mSearch != null) {
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            // State, timeout and flag are always written, so defaults round-trip.
            json.put("state", mState);
            json.put("timeout", mTimeout);
            json.put("reset_timeout", mResetTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

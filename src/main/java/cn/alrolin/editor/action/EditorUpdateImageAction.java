/*
 * Builds an update-image step from one script image and one script variable, both kept as editor
 * references and matched to the runtime by id. The JSON constructor resolves "image_id" and
 * "range_id" through the script, toJson writes the same two ids back, and createAction resolves
 * them again against an AETask to fill an UpdateImageActionTask. The usage checks answer true only
 * for these two ids. getType returns 28, the key that maps back to this class in IEditorAction.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorImage;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.UpdateImageActionTask;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorUpdateImageAction extends IEditorAction {
    private EditorImage mEditorImage;
    private EditorVariable mRange;

    @Override
    public Action createAction(AETask task) {
        UpdateImageActionTask action = new UpdateImageActionTask();
        // The task is searched with the editor object's id, so the editor image and the task image
        // must share ids. Both references must be set before this runs.
        action.image = task.findImageById(mEditorImage.getId());
        action.range = task.getVariable(mRange.getId());
        return action;
    }

    public EditorUpdateImageAction(EditorScript script, JSONObject json) {
        super(script, json);
        mEditorImage = script.getImageInfo(json.optString("image_id"));
        mRange = script.getVariable(json.optString("range_id"));
    }

    public EditorUpdateImageAction(EditorScript script) {super(script); }

    @Override
    public boolean checkImageUseage(String id) {
        return mEditorImage != null && mEditorImage.getId().equals(id);
    }

    @Override
    public boolean checkVariableUseage(String id) {
        return mRange != null && mRange.getId().equals(id);
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return false;
    }

    @Override
    public boolean checkColorUseage(String id) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return false;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item != null && getClass() == item.getClass()) {
            EditorUpdateImageAction action = (EditorUpdateImageAction) item;
            // Only an object of exactly this class can match, and the two references are compared
            // with isSameCVS rather than by identity.
            return EditorItem.isSameCVS(mEditorImage, action.mEditorImage)
                    && EditorItem.isSameCVS(mRange, action.mRange);
        }
        return false;
    }

    @Override
    public String detail() {
        String name = IoUtils.colorText(mEditorImage.getName(), "#EFBD34");
        return mScript.getContext().getString(R.string.update_image_detail, name);
    }

    @Override
    public int getType() {
        return 28;
    }

    public EditorImage getEditorImage() {
        return mEditorImage;
    }

    public void setEditorImage(EditorImage editorImage) {
        mEditorImage = editorImage;
    }

    public EditorVariable getRange() {
        return mRange;
    }

    public void setRange(EditorVariable range) {
        this.mRange = range;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("image_id", mEditorImage.getId());
            // Saving marks the range variable used, while the image is written by id without such
            // a call.
            mRange.setUsed();
            json.put("range_id", mRange.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mEditorImage, mRange);
    }
}

/*
 * Describes a zoom step as a duration plus a fixed table of four EditorCrop slots. The JSON
 * constructor reads "duration" and the "zoom_rects" id list into that table. toJson writes the
 * non-null slots back as ids and marks them used, and createAction turns each slot into an AETask
 * variable for a ZoomActionTask. The inherited postpone value is passed along unchanged.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorCrop;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import action.Action;
import action.ZoomActionTask;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorZoomAction extends IEditorAction implements ActionMarker {
    private double mDuration = 1.0;
    private EditorCrop[] mCropArray;

    @Override
    public Action createAction(AETask task) {
        ZoomActionTask action = new ZoomActionTask();
        // mCropArray must be non-null and hold at least four slots here, since every index up to
        // three is read.
        action.postpone = mPostpone;
        action.duration = mDuration;

        // The task always receives exactly four variables; an empty slot stays null, and the zoom
        // then does nothing.
        AEVariable[] array = new AEVariable[4];
        for (int i = 0; i < array.length; i++) {
            array[i] = mCropArray[i] != null ? task.getVariable(mCropArray[i].getId()) : null;
        }

        action.variables = array;
        return action;
    }

    public EditorZoomAction(EditorScript script, JSONObject json) {
        super(script, json);

        // A missing "duration" keeps the 1.0 field default.
        mDuration = json.optDouble("duration", mDuration);
        JSONArray array = json.optJSONArray("zoom_rects");
        // Without "zoom_rects" the table stays null, and toJson then saves neither ids nor
        // duration.
        if (array != null) {
            // The array size is fixed at four: ids past the fourth are ignored, and a shorter list
            // leaves null slots. Each id must name an EditorCrop, or the cast throws.
            mCropArray = new EditorCrop[4];
            for (int i = 0; i < array.length() && i < mCropArray.length; i++) {
                String id = array.optString(i);
                mCropArray[i] = (EditorCrop) script.getVariable(id);
            }
        }
    }

    public EditorZoomAction(EditorScript script) {super(script);}

    @Override
    public boolean checkImageUseage(String id) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String id) {
        if (mCropArray != null) {
            for (EditorCrop crop : mCropArray) {
                if (crop != null && crop.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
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
            EditorZoomAction action = (EditorZoomAction) item;
            // Double.compare makes the duration test exact: 0.0 and -0.0 differ, and NaN matches
            // NaN. The crop tables are then compared as lists, null slots included.
            return Double.compare(action.mDuration, mDuration) == 0
                && EditorItem.isSameCVSList(Arrays.asList(mCropArray), Arrays.asList(action.mCropArray));
        }
        return false;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.zoom);
    }

    @Override
    public int getType() {
        // 8 is the key that IEditorAction.fromJson maps to this class.
        return 8;
    }

    public EditorCrop[] getCropList() {
        return mCropArray;
    }

    public void setCropList(EditorCrop[] cropArray) {
        mCropArray = cropArray;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject object = super.toJson(isShare);

        if (mCropArray != null) {
            JSONArray array = new JSONArray();

            // Null slots are dropped, so positions close up on reload: a table [A, null, C, null]
            // is saved as ["A","C"] and read back as [A, C, null, null].
            for (EditorCrop crop : mCropArray) {
                if (crop == null) continue;
                crop.setUsed();
                array.put(crop.getId());
            }

            try {
                // Both keys sit inside the null check, so with no crop table the duration is not
                // written and reloads as 1.0.
                object.put("duration", mDuration);
                object.put("zoom_rects", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    @Override
    public int hashCode() {
        // Mixes the duration hash with Arrays.hashCode over every slot in the usual 31-times
        // pattern, where null slots contribute 0.
        int result = Objects.hash(mDuration);
        result = 31 * result + Arrays.hashCode(mCropArray);
        return result;
    }
}

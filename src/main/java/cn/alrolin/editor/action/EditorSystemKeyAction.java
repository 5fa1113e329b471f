/*
 * Editor-side model of a system-key press. It loads the key code from "key", hands it with the
 * postpone delay to a runtime SystemKeyStep, and writes it back out. It refers to no variable,
 * image, colour, gesture or label, so every reference check answers false.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import action.Action;
import action.SystemKeyStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Presses a system key: key is an AccessibilityService GLOBAL_ACTION_* (1 back, 2 home, 3 recents,
 * 4 notifications...).
 */
public class EditorSystemKeyAction extends IEditorAction implements ActionMarker {
    /**
     * Key code passed unchanged to the step. optInt yields 0 when "key" is missing, and the short
     * constructor also leaves it at 0.
     */
    private int mKey;

    public EditorSystemKeyAction(EditorScript script, JSONObject json) {
        super(script, json);
        mKey = json.optInt("key");
    }

    public EditorSystemKeyAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public Action createAction(AETask task) {
        SystemKeyStep step = new SystemKeyStep();
        step.postpone = mPostpone;
        step.key = mKey;
        return step;
    }

    @Override
    public String detail() {
        // The brief shows the raw key number, not a key name.
        return mScript.getContext().getString(R.string.system_key_brief, String.valueOf(mKey));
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
        EditorSystemKeyAction that = (EditorSystemKeyAction) item;
        return Double.compare(mPostpone, that.mPostpone) == 0
                && mKey == that.mKey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mKey);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // Written every time, so a key of 0 is saved explicitly rather than left to optInt's
            // default on reload.
            json.put("key", mKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Base for editor-side actions. Each one holds its owning script, a string id and a postpone
 * delay, and reports which images, variables, gestures, colors and labels it references. fromJson
 * reads the stored "type", looks up the matching subclass in sActionTypes and calls its public
 * (EditorScript, JSONObject) constructor by reflection. Subclass toJson methods call this toJson
 * first, which adds type, id and postpone, so getType() must return the key that maps back to the
 * same class for a saved action to reload as itself. createAction converts the editor object into
 * a runtime Action for a given AETask.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorUsageChecker;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IEditorAction extends EditorItem implements EditorUsageChecker {
    // Maps the stored "type" value to the action class restored by fromJson
    private static final Map<Integer, Class<? extends IEditorAction>> sActionTypes = new HashMap<Integer, Class<? extends IEditorAction>>(){{
        // Keys must stay unique and equal to each class's getType(). For example, 28 and 8 are
        // returned by EditorUpdateImageAction and EditorZoomAction.
        put(2, EditorImageAction.class);
        put(6, EditorInputAction.class);
        put(24, EditorNodeAction.class);
        put(11, EditorSystemKeyAction.class);
        put(1, EditorTapAction.class);
        put(7, EditorSlideAction.class);
        put(16, EditorAppAction.class);
        put(21, EditorClickColorAction.class);
        put(18, EditorLabelAction.class);
        put(15, EditorClickTextAction.class);
        put(26, EditorColorCoordAction.class);
        put(14, EditorDelayAction.class);
        put(10, EditorFinishAction.class);
        put(22, EditorGestureAction.class);
        put(5, EditorImageCoordAction.class);
        put(12, EditorJSAction.class);
        put(19, EditorLabelCoordAction.class);
        put(3, EditorModifyVariableAction.class);
        put(25, EditorNodeCoordAction.class);
        put(23, EditorNodeTextAction.class);
        put(20, EditorPluginAction.class);
        put(9, EditorResetAction.class);
        put(4, EditorScreenValueAction.class);
        put(27, EditorTextCoordAction.class);
        put(28, EditorUpdateImageAction.class);
        put(8, EditorZoomAction.class);
        put(29, EditorJSPluginAction.class);
    }};

    protected EditorScript mScript;
    protected double mPostpone = 1.0;

    public IEditorAction(EditorScript script, JSONObject json) {
        super(json);
        mScript = script;
        // An absent id yields null here, and a fresh 16-character random id is assigned instead.
        mId = json.optString("id", null);
        if (mId == null) {
            mId = IoUtils.randomString(16);
        }
        // A missing "postpone" keeps the 1.0 default.
        mPostpone = json.optDouble("postpone", mPostpone);
    }

    public IEditorAction(EditorScript script) {
        // Used when no JSON exists, so postpone keeps its 1.0 default.
        mScript = script;
        mId = IoUtils.randomString(16);
    }

    public static IEditorAction fromJson(EditorScript script, JSONObject json)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        int type = json.optInt("type");
        Class<? extends IEditorAction> clazz = sActionTypes.get(type);
        // getConstructor finds only public constructors. Any exception a constructor throws, such
        // as a failed cast while resolving ids, reaches the caller wrapped in
        // InvocationTargetException.
        return clazz.getConstructor(EditorScript.class, JSONObject.class)
                .newInstance(script, json);
    }

    @Override
    public abstract boolean checkColorUseage(String id);

    public abstract boolean checkGestureUseage(String id);

    @Override
    public abstract boolean checkImageUseage(String id);

    public abstract boolean checkLabelUseage(String id);

    @Override
    public abstract boolean checkVariableUseage(String id);

    public abstract int getType();

    @Override
    public boolean useModel() {
        return false;
    }

    public abstract Action createAction(AETask task);

    /**
     * @return详细描述
     */
    public abstract String detail();

    @Override
    public String getId() {
        return mId;
    }

    public double getPostpone() { return mPostpone; }

    public void setPostpone(double postpone) {
        mPostpone = postpone;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // A failed put is only printed, and the object is returned with whatever was added
            // before it.
            json.put("type", getType());
            json.put("id", mId);
            json.put("postpone", mPostpone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Defines the common base for editor conditions: each keeps its owning script, an id and a
 * relation value, while subclasses supply the type code, usage checks, summary text and runtime
 * condition. fromJson reads the type code that toJson writes and reflectively builds the
 * registered subclass. Loading therefore relies on each subclass's getType agreeing with its key
 * in the registry.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorUsageChecker;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IEditorCondition extends EditorItem implements EditorUsageChecker {
    public abstract ActionResult createCondition(AETask engine);

    /**
     * Defaults to 1 for conditions created in the editor. Conditions loaded from JSON take the
     * stored value, or 0 if the key is absent.
     */
    protected int mRelation = 1;
    protected EditorScript mScript;

    public abstract int getType();

    @Override
    public abstract boolean checkColorUseage(String color_id);

    @Override
    public abstract boolean checkImageUseage(String image_id);

    @Override
    public abstract boolean checkVariableUseage(String variable_id);

    public abstract boolean checkLabelUseage(String label_id);

    public abstract boolean checkGestureUseage(String gesture_id);

    public abstract String detail();

    /**
     * Maps each stored type code to its subclass. Every listed class needs a public constructor
     * taking (EditorScript, JSONObject), because getConstructor only finds public constructors.
     */
    private static final Map<Integer, Class<? extends IEditorCondition>> sConditionTypes = new HashMap<Integer, Class<? extends IEditorCondition>>() {{
        put(1, EditorImageCondition.class);
        put(5, EditorGroupCondition.class);
        put(2, EditorVariableCondition.class);
        put(3, EditorTimerCondition.class);
        put(4, EditorAlarmCondition.class);
        put(10, EditorNodeCondition.class);
        put(6, EditorTextCondition.class);
        put(7, EditorColorCondition.class);
        put(9, EditorJSCondition.class);
        put(8, EditorLabelCondition.class);
        put(11, EditorJSPluginCondition.class);
    }};

    /**
     * A code missing from the map, e.g. type 0 when the key is absent, makes get return null, so
     * the chained call throws NullPointerException. Exceptions thrown inside a subclass
     * constructor surface as InvocationTargetException.
     */
    public static IEditorCondition fromJson(EditorScript script, JSONObject object) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        int type = object.optInt("type");

        return sConditionTypes.get(type)
                .getConstructor(EditorScript.class, JSONObject.class)
                .newInstance(script, object);
    }

    /**
     * New conditions get a random 16-character id, while loaded ones keep the stored id.
     */
    public IEditorCondition(EditorScript script) {
        this.mScript = script;
        this.mId = IoUtils.randomString(16);
    }

    public IEditorCondition(EditorScript script, JSONObject object) {
        super(object);
        this.mScript = script;
        this.mId = object.optString("id");
        this.mRelation = object.optInt("relation");
    }

    /**
     * Writes type, id and relation, the keys that fromJson and the JSON constructor read back.
     */
    @Override
    public JSONObject toJson(boolean strict) {
        JSONObject object = super.toJson(strict);
        try {
            object.put("type", getType());
            object.put("id", this.mId);
            object.put("relation", this.mRelation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public int getEditorRelation() {
        return this.mRelation;
    }

    public void setEditorRelation(int relation) {
        this.mRelation = relation;
    }

    @Override
    public String getId() {
        return this.mId;
    }

    @Override
    public boolean useModel() {
        return false;
    }
}

/*
 * Editor-side model of a nested condition group. The JSON constructor builds each child through
 * IEditorCondition.fromJson, so groups can nest to any depth. createCondition turns each child
 * into its runtime form and adds it to a GroupAction with that child's relation, in list order.
 * Reference checks, useModel and toJson all recurse into the children, so a group reports whatever
 * any child reports.
 */
package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import task.actions.ActionResult;
import task.actions.GroupAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * A bracketed group of conditions, combined by their own relations and used as one condition.
 */
public class EditorGroupCondition extends IEditorCondition {
    /**
     * Child conditions in JSON order; empty after the short constructor or when "conditions" is
     * missing.
     */
    private List<IEditorCondition> mConditions = new ArrayList<>();

    public EditorGroupCondition(EditorScript script, JSONObject json) {
        super(script, json);
        JSONArray array = json.optJSONArray("conditions");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each child is parsed in its own try, so a malformed element is printed and skipped
            // while the rest still load.
            try {
                mConditions.add(IEditorCondition.fromJson(script, array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public EditorGroupCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        GroupAction condition = new GroupAction();
        for (IEditorCondition item : mConditions) {
            // Each child's relation travels with its runtime condition, so children are combined
            // by their own relations, not by the group's mRelation.
            condition.options.add(item.createCondition(task), item.getEditorRelation());
        }
        return condition;
    }

    @Override
    public String detail() {
        // The brief shows only the number of children, for example 3 for a group of three.
        return mScript.getContext().getString(R.string.group_condition_brief, mConditions.size());
    }

    @Override
    public boolean checkColorUseage(String id) {
        // anyMatch on an empty group gives false, so an empty group references nothing.
        return mConditions.stream().anyMatch(c -> c.checkColorUseage(id));
    }

    @Override
    public boolean checkGestureUseage(String id) {
        return mConditions.stream().anyMatch(c -> c.checkGestureUseage(id));
    }

    @Override
    public boolean checkImageUseage(String id) {
        return mConditions.stream().anyMatch(c -> c.checkImageUseage(id));
    }

    @Override
    public boolean checkLabelUseage(String id) {
        return mConditions.stream().anyMatch(c -> c.checkLabelUseage(id));
    }

    @Override
    public boolean checkVariableUseage(String id) {
        return mConditions.stream().anyMatch(c -> c.checkVariableUseage(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorGroupCondition that = (EditorGroupCondition) item;
        // The group's own relation and the children, compared pairwise, must both match.
        return mRelation == that.mRelation
                && isSameCVSList(mConditions, that.mConditions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mConditions);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            JSONArray array = new JSONArray();
            // isShare is passed down so each child serializes in the same mode.
            for (IEditorCondition c : mConditions) array.put(c.toJson(isShare));
            json.put("conditions", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean useModel() {
        // True when any child, at any depth, needs the model.
        return mConditions.stream().anyMatch(IEditorCondition::useModel);
    }
}

/*
 * Turns a save-node-bounds entry of the editor's JSON into a NodeCoordStep and writes it back. The
 * constructor builds the node selector and reads the target, search and index variables and the
 * save-all flag. createAction turns the selector into the task's node info and looks up each set
 * variable in the task by id. detail, the usage check, the comparison and toJson all go through
 * the same fields.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorNodeInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.NodeCoordStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Saves the bounds of the nodes the node info picks into a variable: all of them, or the one at
 * the index.
 */
public class EditorNodeCoordAction extends IEditorAction {
    /**
     * Always set by the JSON constructor but null after the blank one; createAction, detail and
     * toJson use it without a null check, so it must be set before they run.
     */
    private EditorNodeInfo mNodeInfo;
    /**
     * Variable that receives the bounds.
     */
    private EditorVariable mVariable;
    private EditorVariable mSearch;
    /**
     * Variable giving which match to pick when not saving all.
     */
    private EditorVariable mIndexVariable;
    private boolean mSaveAll;

    public EditorNodeCoordAction(EditorScript script, JSONObject json) {
        super(script, json);
        // Built even when "node_info" is missing; EditorNodeInfo then gets null.
        mNodeInfo = new EditorNodeInfo(script, json.optJSONObject("node_info"));
        // "var_id" has no has() guard, while the search and index variables are optional.
        mVariable = script.getVariable(json.optString("var_id"));
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("index_id")) mIndexVariable = script.getVariable(json.optString("index_id"));
        // optBoolean makes this false when "save_all" is missing.
        mSaveAll = json.optBoolean("save_all");
    }

    public EditorNodeCoordAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 25;
    }

    @Override
    public Action createAction(AETask task) {
        NodeCoordStep step = new NodeCoordStep();
        // The node info is resolved against the task, so task variable values reach the selector.
        step.selector = mNodeInfo.toNodeInfo(task);
        step.saveAll = mSaveAll;
        // Each variable is looked up in the task by id; null ones leave that step field at its
        // default.
        if (mVariable != null) step.variable = task.getVariable(mVariable.getId());
        if (mSearch != null) step.search = task.getVariable(mSearch.getId());
        if (mIndexVariable != null) step.indexVariable = task.getVariable(mIndexVariable.getId());
        return step;
    }

    @Override
    public String detail() {
        // The brief gets the target variable's info first and the node description second.
        return mScript.getContext().getString(R.string.save_node_coord_brief, IoUtils.colorText(mVariable != null ? mVariable.getInfo() : "", "#349FEF"), IoUtils.colorText(mNodeInfo.toString(), "#E0702E"));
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
        // True when the id is used inside the node info or is any of the three variables.
        return (mNodeInfo != null && mNodeInfo.checkVariableUseage(id)) || (mVariable != null && mVariable.getId().equals(id)) || (mSearch != null && mSearch.getId().equals(id)) || (mIndexVariable != null && mIndexVariable.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorNodeCoordAction that = (EditorNodeCoordAction) item;
        // Node info is compared with isSameCVS and variables with checkSameVariable, each
        // null-aware on its own.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVS(mNodeInfo, that.mNodeInfo)
                && EditorVariable.checkSameVariable(mVariable, that.mVariable)
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && EditorVariable.checkSameVariable(mIndexVariable, that.mIndexVariable)
                && mSaveAll == that.mSaveAll;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNodeInfo, mVariable, mSearch, mIndexVariable, mSaveAll);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // The node info is written first and always; the variable ids are added only when set.
            json.put("node_info", mNodeInfo.toJson());
            if (mVariable != null) {
                // Marks each variable as used before writing its id.
                mVariable.setUsed();
                json.put("var_id", mVariable.getId());
            }
            if (mSearch != null) {
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mIndexVariable != null) {
                mIndexVariable.setUsed();
                json.put("index_id", mIndexVariable.getId());
            }
            // Written even when false, so a reload gives the same flag back.
            json.put("save_all", mSaveAll);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}

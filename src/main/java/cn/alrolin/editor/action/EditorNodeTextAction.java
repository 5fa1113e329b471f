/*
 * Turns a set-node-text entry of the editor's JSON into a NodeTextStep and writes it back. The
 * constructor builds the node selector and reads the text variable, the clear flag and the
 * optional search and index variables. createAction copies the delay and flag, turns the selector
 * into the task's node info, and looks up each set variable in the task by id. The usage check,
 * the comparison and toJson cover the same fields, so a saved action reloads as an equal one.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorNodeInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.NodeTextStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Sets the text of the node the node info picks (the one at the index) to a variable's value,
 * replacing what it holds when clear is set.
 */
public class EditorNodeTextAction extends IEditorAction implements ActionMarker {
    /**
     * Null after the blank constructor; createAction, detail and toJson use it unguarded, so it
     * must be set before they run.
     */
    private EditorNodeInfo mNodeInfo;
    /**
     * Variable whose value becomes the node's text.
     */
    private EditorVariable mText;
    private boolean mClear;
    private EditorVariable mSearch;
    /**
     * Variable giving which of the matched nodes to use.
     */
    private EditorVariable mIndexVariable;

    public EditorNodeTextAction(EditorScript script, JSONObject json) {
        super(script, json);
        // Built even when "node_info" is missing; EditorNodeInfo then gets null.
        mNodeInfo = new EditorNodeInfo(script, json.optJSONObject("node_info"));
        // "var_id" is read without a has() guard; the search and index keys are optional.
        mText = script.getVariable(json.optString("var_id"));
        // optBoolean makes this false when "clear" is missing.
        mClear = json.optBoolean("clear");
        if (json.has("search_id")) mSearch = script.getVariable(json.optString("search_id"));
        if (json.has("index_id")) mIndexVariable = script.getVariable(json.optString("index_id"));
    }

    public EditorNodeTextAction(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 23;
    }

    @Override
    public Action createAction(AETask task) {
        NodeTextStep step = new NodeTextStep();
        step.postpone = mPostpone;
        // The selector is resolved against the task, so values from task variables go into it.
        step.selector = mNodeInfo.toNodeInfo(task);
        step.clear = mClear;
        // Each variable is looked up in the task by id; a null one leaves that step field unset.
        if (mText != null) step.text = task.getVariable(mText.getId());
        if (mSearch != null) step.search = task.getVariable(mSearch.getId());
        if (mIndexVariable != null) step.indexVariable = task.getVariable(mIndexVariable.getId());
        return step;
    }

    @Override
    public String detail() {
        // The brief gets the node description first and the text variable's info second, or an
        // empty string when no variable is set.
        return mScript.getContext().getString(R.string.node_text_brief, IoUtils.colorText(mNodeInfo.toString(), "#E0702E"), IoUtils.colorText(mText != null ? mText.getInfo() : "", "#2C55B7"));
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
        // True when the id is used inside the node info or is the text, search or index variable.
        return (mNodeInfo != null && mNodeInfo.checkVariableUseage(id)) || (mText != null && mText.getId().equals(id)) || (mSearch != null && mSearch.getId().equals(id)) || (mIndexVariable != null && mIndexVariable.getId().equals(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorNodeTextAction that = (EditorNodeTextAction) item;
        // The delay, the node info, all three variables and the clear flag must all match.
        return Double.compare(mPostpone, that.mPostpone) == 0
                && isSameCVS(mNodeInfo, that.mNodeInfo)
                && EditorVariable.checkSameVariable(mText, that.mText)
                && mClear == that.mClear
                && EditorVariable.checkSameVariable(mSearch, that.mSearch)
                && EditorVariable.checkSameVariable(mIndexVariable, that.mIndexVariable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNodeInfo, mText, mClear, mSearch, mIndexVariable);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            // The node info is always written; each variable id is written only when that variable
            // is set.
            json.put("node_info", mNodeInfo.toJson());
            if (mText != null) {
                // Marks each variable as used before writing its id.
                mText.setUsed();
                json.put("var_id", mText.getId());
            }
            // Written even when false, so a reload gives the same flag back.
            json.put("clear", mClear);
            if (mSearch != null) {
                mSearch.setUsed();
                json.put("search_id", mSearch.getId());
            }
            if (mIndexVariable != null) {
                mIndexVariable.setUsed();
                json.put("index_id", mIndexVariable.getId());
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}

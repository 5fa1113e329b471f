/*
 * Editor-side model of an action performed on screen nodes matched by an EditorNodeInfo selector,
 * with press time, interval, click-all flag and optional index, search and deviation variables.
 * The JSON constructor reads these keys, toJson writes them back, and createAction builds a
 * NodeActionData from a selector produced for the given task, with each variable resolved by id.
 * Variable usage checks also ask the selector, because it can refer to variables of its own.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorNodeInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.Action;
import action.NodeActionData;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorNodeAction extends IEditorAction implements ActionMarker {

    /**
     * Built unconditionally by the JSON constructor; with the script-only constructor it stays
     * null until setNodeInfo, and createAction, toJson and detail dereference it.
     */
    private EditorNodeInfo mNodeInfo;

    /**
     * These defaults also hold for a key missing from the JSON.
     */
    private double mInterval = 0.030d;
    private double mPressTime = 0.000d; // 点击还是长按
    private boolean mClickAll;

    private EditorVariable mIndexVariable; // mClickAll = false
    /**
     * Protected, unlike the other references, so subclasses can read and replace it directly.
     */
    protected EditorVariable mSearch;
    private EditorVariable mDeviation;

    public EditorNodeAction(EditorScript script) {
        super(script);
    }

    public EditorNodeAction(EditorScript script, JSONObject object) {
        super(script, object);
        // optJSONObject yields null when "node_info" is missing, and that null is handed to
        // EditorNodeInfo as is.
        JSONObject nodeInfo = object.optJSONObject("node_info");
        this.mNodeInfo = new EditorNodeInfo(script, nodeInfo);
        // Field initialisers run before this body, so a missing key falls back to them: without
        // "interval" the value stays 0.030, and without "press_time" it stays 0.000.
        this.mInterval = object.optDouble("interval", this.mInterval);
        this.mPressTime = object.optDouble("press_time", this.mPressTime);
        // A missing "click_all" reads as false.
        this.mClickAll = object.optBoolean("click_all");
        if (object.has("index_id")) {
            this.mIndexVariable = script.getVariable(object.optString("index_id"));
        }
        if (object.has("deviation_id")) {
            this.mDeviation = script.getVariable(object.optString("deviation_id"));
        }
        if (object.has("search_id")) {
            this.mSearch = script.getVariable(object.optString("search_id"));
        }
    }

    @Override
    public Action createAction(AETask task) {
        NodeActionData action = new NodeActionData();
        // The selector is produced per task, so any variables it refers to are taken from that
        // task.
        action.selector = this.mNodeInfo.toNodeInfo(task);
        action.clickAll = this.mClickAll;
        // mPostpone is not declared in this class and is copied over as is.
        action.postpone = this.mPostpone;
        action.pressTime = this.mPressTime;
        action.interval = this.mInterval;
        // The index variable is forwarded whenever it is set, whatever mClickAll holds.
        if (this.mIndexVariable != null) {
            action.indexVariable = task.getVariable(this.mIndexVariable.getId());
        }
        if (this.mSearch != null) {
            action.search = task.getVariable(this.mSearch.getId());
        }
        if (this.mDeviation != null) {
            action.deviation = task.getVariable(this.mDeviation.getId());
        }
        return action;
    }

    @Override
    public int getType() {
        return 24;
    }

    @Override
    public JSONObject toJson(boolean full) {
        JSONObject object = super.toJson(full);
        try {
            // Interval, press time and the flag are always written, so a round trip restores the
            // exact values instead of the defaults.
            object.put("interval", this.mInterval);
            object.put("press_time", this.mPressTime);
            object.put("click_all", this.mClickAll);
            // setUsed is called on each referenced variable as a side effect of serialising.
            if (this.mSearch != null) {
                this.mSearch.setUsed();
                object.put("search_id", this.mSearch.getId());
            }
            if (this.mDeviation != null) {
                this.mDeviation.setUsed();
                object.put("deviation_id", this.mDeviation.getId());
            }
            if (this.mIndexVariable != null) {
                this.mIndexVariable.setUsed();
                object.put("index_id", this.mIndexVariable.getId());
            }
            // The selector is serialised through its own toJson and nested under "node_info", the
            // key the JSON constructor reads.
            object.put("node_info", this.mNodeInfo.toJson());
        } catch (JSONException e) {
            // A JSON failure is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean checkColorUseage(String colorId) {
        return false;
    }

    @Override
    public boolean checkGestureUseage(String gestureId) {
        return false;
    }

    @Override
    public boolean checkImageUseage(String imageId) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String label) {
        return false;
    }

    @Override
    public boolean checkVariableUseage(String vid) {
        if (this.mSearch != null && this.mSearch.getId().equals(vid)) {
            return true;
        }
        if (this.mDeviation != null && this.mDeviation.getId().equals(vid)) {
            return true;
        }
        if (this.mIndexVariable != null && this.mIndexVariable.getId().equals(vid)) {
            return true;
        }
        // The selector is checked last and null-guarded, so a selector reference counts as a use
        // like the action's own variables.
        return this.mNodeInfo != null && this.mNodeInfo.checkVariableUseage(vid);
    }

    @Override
    public String detail() {
        // The summary uses the selector's toString, so its text depends entirely on
        // EditorNodeInfo.
        String node = IoUtils.colorText(this.mNodeInfo.toString(), "#E0702E");
        return mScript.getContext().getString(R.string.node_action_brief, node);
    }

    @Override
    public boolean cvsEquals(EditorItem object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        EditorNodeAction that = (EditorNodeAction) object;
        // Two actions match only when the timing values are exactly equal under Double.compare,
        // the selectors agree under EditorItem.cvsEquals and every variable reference matches.
        return Double.compare(that.mInterval, mInterval) == 0 &&
                Double.compare(that.mPressTime, mPressTime) == 0 &&
                mClickAll == that.mClickAll &&
                EditorItem.cvsEquals(mNodeInfo, that.mNodeInfo) &&
                EditorVariable.checkSameVariable(mIndexVariable, that.mIndexVariable) &&
                isSameCVS(mSearch, that.mSearch) &&
                isSameCVS(mDeviation, that.mDeviation);
    }

    public EditorVariable getIndexVariable() {
        return this.mIndexVariable;
    }

    public void setIndexVariable(EditorVariable var) {
        this.mIndexVariable = var;
    }

    public EditorVariable getDeviation() {
        return this.mDeviation;
    }

    public void setDeviation(EditorVariable var) {
        this.mDeviation = var;
    }

    public boolean isClickAll() {
        return this.mClickAll;
    }

    public void setClickAll(boolean clickAll) {
        this.mClickAll = clickAll;
    }

    public EditorVariable getSearch() {
        return this.mSearch;
    }

    public void setSearch(EditorVariable var) {
        this.mSearch = var;
    }

    public double getInterval() {
        return this.mInterval;
    }

    public void setInterval(double interval) {
        this.mInterval = interval;
    }

    public EditorNodeInfo getNodeInfo() {
        return this.mNodeInfo;
    }

    public void setNodeInfo(EditorNodeInfo nodeInfo) {
        this.mNodeInfo = nodeInfo;
    }

    public double getPressTime() {
        return this.mPressTime;
    }

    public void setPressTime(double pressTime) {
        this.mPressTime = pressTime;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as cvsEquals but hashes the objects directly rather than through
        // the comparison helpers.
        return Objects.hash(mNodeInfo, mInterval, mPressTime, mClickAll, mSearch, mIndexVariable, mDeviation);
    }
}

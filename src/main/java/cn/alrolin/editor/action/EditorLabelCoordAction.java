/*
 * Editor-side model of an action that searches for a labeled object through a FindObjectAction and
 * stores the outcome in a chosen variable. The JSON constructor reads variable ids, label id,
 * label name, similarity and the save-all flag, and toJson writes the same keys back. createAction
 * resolves every stored editor variable to the task's variable with the same id. The check*Useage
 * methods report only label and variable references, so the editor can tell which resources this
 * action depends on.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import labels.LabelInfo;

import action.Action;
import action.FindObjectAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorLabelCoordAction extends IEditorAction {

    /**
     * Target variable; createAction and toJson dereference it without a null check, so it must be
     * set before either is called, while checkVariableUseage and detail accept null.
     */
    private EditorVariable mVariable;
    /**
     * Label identity: usage checks and cvsEquals compare this id, never the display name.
     */
    private String mLabelId;
    /**
     * Cached display name of the label; toJson refreshes it from the script, and setLabel(String)
     * can change it without touching the id.
     */
    private String mLabel;
    private double mSim;

    /**
     * Optional; null means the runtime action gets no deviation variable.
     */
    private EditorVariable mDeviation;
    private EditorVariable mSearch;
    private boolean mSaveAll;

    private EditorVariable mIndexVariable; // mSaveAll = false

    public EditorLabelCoordAction(EditorScript script) {
        super(script);
    }

    public EditorLabelCoordAction(EditorScript script, JSONObject object) {
        super(script, object);
        // The variable is looked up in the script by id while loading, so the script's variables
        // must already exist at this point.
        this.mVariable = script.getVariable(object.optString("var_id"));
        this.mLabelId = object.optString("label_id");
        this.mLabel = object.optString("label");
        // optDouble yields NaN when "sim" is absent, so the similarity only holds a usable value
        // if the key was written.
        this.mSim = object.optDouble("sim");
        // Optional references are read only when their key exists and stay null otherwise; toJson
        // writes them only when non-null, so a round trip keeps them absent.
        if (object.has("deviation_id")) {
            this.mDeviation = script.getVariable(object.optString("deviation_id"));
        }
        if (object.has("search_id")) {
            this.mSearch = script.getVariable(object.optString("search_id"));
        }
        // optBoolean gives false for a missing key, so old data without the flag keeps the
        // index-variable behaviour.
        this.mSaveAll = object.optBoolean("save_all");
        if (object.has("index_id")) {
            this.mIndexVariable = script.getVariable(object.optString("index_id"));
        }
    }

    @Override
    public Action createAction(AETask task) {
        FindObjectAction action = new FindObjectAction();
        // Looking up by id gives the runtime action the task's own variable rather than the editor
        // object.
        action.variable = task.getVariable(this.mVariable.getId());
        action.label = this.mLabel;
        action.similarity = this.mSim;
        if (this.mSearch != null) {
            action.search = task.getVariable(this.mSearch.getId());
        }
        if (this.mDeviation != null) {
            action.deviation = task.getVariable(this.mDeviation.getId());
        }
        action.saveAll = this.mSaveAll;
        // The index variable reaches the runtime action only when save-all is off, even if one is
        // stored.
        if (!this.mSaveAll && this.mIndexVariable != null) {
            action.indexVariable = task.getVariable(this.mIndexVariable.getId());
        }
        return action;
    }

    @Override
    public int getType() {
        return 19;
    }

    @Override
    public JSONObject toJson(boolean full) {
        JSONObject object = super.toJson(full);
        try {
            // Serialising has a side effect: setUsed is called on every variable it writes.
            this.mVariable.setUsed();
            object.put("var_id", this.mVariable.getId());
            object.put("label_id", this.mLabelId);
            // The name follows the current label with this id; if the script no longer has it, the
            // last cached name is written instead.
            final LabelInfo labelInfo = this.mScript.getLabel(this.mLabelId);
            if (labelInfo != null) {
                this.mLabel = labelInfo.name;
            }
            object.put("label", this.mLabel);
            object.put("sim", IoUtils.formatNumber(this.mSim));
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
            object.put("save_all", this.mSaveAll);
        } catch (JSONException e) {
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
    public boolean checkLabelUseage(String labelId) {
        return this.mLabelId.equals(labelId);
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
        // The main target is checked last and null-guarded, unlike in createAction.
        return this.mVariable != null && this.mVariable.getId().equals(vid);
    }

    @Override
    public String detail() {
        String label = IoUtils.colorText(this.mLabel, "#EFBD34");
        // With no target variable, null is passed as the variable argument of the format string.
        String variable = this.mVariable != null ? IoUtils.colorText(this.mVariable.getName(), "#349FEF") : null;
        return mScript.getContext().getString(R.string.save_label_coord_brief, variable, label);
    }

    @Override
    public boolean cvsEquals(EditorItem object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        EditorLabelCoordAction that = (EditorLabelCoordAction) object;
        // Compares the label by id and ignores the cached name, while hashCode also hashes mLabel;
        // the index variable uses checkSameVariable instead of isSameCVS.
        return Double.compare(that.mSim, mSim) == 0 &&
                mSaveAll == that.mSaveAll &&
                isSameCVS(mVariable, that.mVariable) &&
                Objects.equals(mLabelId, that.mLabelId) &&
                isSameCVS(mSearch, that.mSearch) &&
                isSameCVS(mDeviation, that.mDeviation) &&
                EditorVariable.checkSameVariable(mIndexVariable, that.mIndexVariable);
    }

    public EditorVariable getDeviation() {
        return this.mDeviation;
    }

    public void setDeviation(EditorVariable var) {
        this.mDeviation = var;
    }

    public EditorVariable getIndexVariable() {
        return this.mIndexVariable;
    }

    public void setIndexVariable(EditorVariable var) {
        this.mIndexVariable = var;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * Sets both name and id; the String overload changes only the name, leaving usage checks and
     * comparisons on the old id.
     */
    public void setLabel(LabelInfo label) {
        this.mLabel = label.name;
        this.mLabelId = label.id;
    }

    public String getLabelId() {
        return this.mLabelId;
    }

    public EditorVariable getSearch() {
        return this.mSearch;
    }

    public void setSearch(EditorVariable var) {
        this.mSearch = var;
    }

    public double getSim() {
        return this.mSim;
    }

    public void setSim(double sim) {
        this.mSim = sim;
    }

    public EditorVariable getVariable() {
        return this.mVariable;
    }

    public void setVariable(EditorVariable var) {
        this.mVariable = var;
    }

    public boolean isSaveAll() {
        return this.mSaveAll;
    }

    public void setSaveAll(boolean saveAll) {
        this.mSaveAll = saveAll;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVariable, mLabelId, mLabel, mSim, mSearch, mDeviation, mSaveAll, mIndexVariable);
    }

    @Override
    public boolean useModel() {
        return true;
    }
}

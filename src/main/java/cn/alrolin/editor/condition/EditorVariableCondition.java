/*
 * Represents an editable condition that compares a script variable against either a fixed text
 * value or a second variable, using a comparison code held in mState. It is rebuilt from JSON by
 * the constructor, written back by toJson, turned into a runtime ActionBase by createCondition
 * against a running AETask, and rendered as colored summary text by detail. The compare-variable
 * and compare-value fields are used alternately, selected by mIsVariableCompare. Every path that
 * reads the target variable expects it to be set.
 */
package cn.alrolin.editor.condition;

import android.text.TextUtils;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionBase;
import task.actions.ActionResult;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorVariableCondition extends IEditorCondition {

    /**
     * Copies the editor settings onto a fresh ActionBase and swaps each EditorVariable for the
     * engine's runtime variable with the same id. compareVariable is only resolved in variable
     * mode, so in value mode it keeps its ActionBase default.
     */
    @Override
    public ActionResult createCondition(AETask engine) {
        ActionBase condition = new ActionBase();
        condition.relation = this.mRelation;
        condition.isVariableCompare = this.mIsVariableCompare;
        condition.compareValue = this.mCompareValue;
        condition.state = this.mState;
        condition.target = engine.getVariable(this.mEditorVariable.getId());
        if (this.mIsVariableCompare)
            condition.compareVariable = engine.getVariable(this.mEditorCompareVariable.getId());
        return condition;
    }

    private EditorVariable mEditorVariable;
    private String mCompareValue;
    private int mState;
    private boolean mIsVariableCompare;
    private EditorVariable mEditorCompareVariable;

    public EditorVariableCondition(EditorScript script) {
        super(script);
    }

    /**
     * Reads the keys written by toJson. Only one of compare_id and compare_value is read, chosen
     * by is_variable_compare, so the other field stays null. Missing keys fall back to the optInt,
     * optBoolean and optString defaults, e.g. state 0 and value mode.
     */
    public EditorVariableCondition(EditorScript script, JSONObject object) {
        super(script, object);

        this.mState = object.optInt("state");
        this.mEditorVariable = script.getVariable(object.optString("variable_id"));

        this.mIsVariableCompare = object.optBoolean("is_variable_compare");
        if (this.mIsVariableCompare)
            this.mEditorCompareVariable = script.getVariable(object.optString("compare_id"));
        else
            this.mCompareValue = object.optString("compare_value");
    }

    /**
     * Besides serializing, this marks the target variable, and in variable mode the compare
     * variable, as used on every call. A JSONException is only printed, so the returned object may
     * lack the keys after the failing put.
     */
    @Override
    public JSONObject toJson(boolean strict) {
        JSONObject object = super.toJson(strict);
        try {
            this.mEditorVariable.setUsed();
            object.put("variable_id", this.mEditorVariable.getId());

            object.put("is_variable_compare", this.mIsVariableCompare);
            if (this.mIsVariableCompare) {
                this.mEditorCompareVariable.setUsed();
                object.put("compare_id", this.mEditorCompareVariable.getId());
            } else {
                object.put("compare_value", this.mCompareValue);
            }

            object.put("state", this.mState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Must match the key 2 under which this class is registered in IEditorCondition, because
     * fromJson picks the class from the written type.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean checkImageUseage(String image_id) {
        return false;
    }

    @Override
    public boolean checkLabelUseage(String label_id) {
        return false;
    }

    @Override
    public boolean checkColorUseage(String color_id) {
        return false;
    }

    /**
     * Matches on either variable whenever it is set, including the compare variable while in value
     * mode, so a leftover reference still counts as a use.
     */
    @Override
    public boolean checkVariableUseage(String variable_id) {
        if (this.mEditorVariable != null && this.mEditorVariable.getId().equals(variable_id))
            return true;
        if (this.mEditorCompareVariable != null && this.mEditorCompareVariable.getId().equals(variable_id))
            return true;
        return false;
    }

    @Override
    public boolean checkGestureUseage(String gesture_id) {
        return false;
    }

    /**
     * Builds the summary from localized resources: the target is labeled config or variable
     * according to isConfig, the state code picks the comparison label, and an empty compare value
     * is shown as the null_val text.
     */
    @Override
    public String detail() {
        String state = "";
        String varType = this.mEditorVariable.isConfig() ? this.mScript.getContext().getString(R.string.config) : this.mScript.getContext().getString(R.string.variable);
        // Codes 0 to 5 map to equal, not equal, greater, smaller, contains and not contains. Any
        // other code leaves the label empty.
        switch (this.mState) {
            case 0:
                state = this.mScript.getContext().getString(R.string.state_equal);
                break;
            case 1:
                state = this.mScript.getContext().getString(R.string.state_neq);
                break;
            case 2:
                state = this.mScript.getContext().getString(R.string.state_greater);
                break;
            case 3:
                state = this.mScript.getContext().getString(R.string.state_smaller);
                break;
            case 4:
                state = this.mScript.getContext().getString(R.string.state_contains);
                break;
            case 5:
                state = this.mScript.getContext().getString(R.string.state_not_contains);
                break;
        }

        state = IoUtils.colorText(state, "#8A23B5");
        String varName = IoUtils.colorText(mEditorVariable.getName(), "#349FEF");
        String detail;
        // Both branches fill a four-argument format in the same order: type label, variable name,
        // state label, then the compare variable's name or the compare value.
        if (mIsVariableCompare) {
            String compareName = IoUtils.colorText(mEditorCompareVariable.getName(), "#349FEF");
            detail = mScript.getContext().getString(R.string.variablebrain_withbrain_brief, varType, varName, state, compareName);
        } else {
            String compareValue = TextUtils.isEmpty(mCompareValue) ? mScript.getContext().getString(R.string.null_val) : mCompareValue;
            compareValue = IoUtils.colorText(compareValue, "#2C55B7");
            detail = mScript.getContext().getString(R.string.variablebrain_brief, varType, varName, state, compareValue);
        }
        return detail;
    }

    public void setEditorVariable(EditorVariable var) {
        this.mEditorVariable = var;
    }

    public EditorVariable getVariable() {
        return this.mEditorVariable;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getState() {
        return this.mState;
    }

    public void setCompareValue(String value) {
        this.mCompareValue = value;
    }

    public String getCompareValue() {
        return this.mCompareValue;
    }

    public void setVariableCompare(boolean flag) {
        this.mIsVariableCompare = flag;
    }

    public void setEditorCompareVariable(EditorVariable var) {
        this.mEditorCompareVariable = var;
    }

    public EditorVariable getCompareVariable() {
        return this.mEditorCompareVariable;
    }

    /**
     * Hashes the settings and both variable references. mRelation is not part of the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mState, mIsVariableCompare, mCompareValue, mEditorVariable, mEditorCompareVariable);
    }

    /**
     * Two conditions match only when they are of exactly the same class and agree on state,
     * relation, mode and compare value, with both variables judged by
     * EditorVariable.checkSameVariable.
     */
    @Override
    public boolean cvsEquals(EditorItem o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        EditorVariableCondition other = (EditorVariableCondition) o;
        return mState == other.mState && mRelation == other.mRelation && mIsVariableCompare == other.mIsVariableCompare
                && Objects.equals(mCompareValue, other.mCompareValue) && EditorVariable.checkSameVariable(mEditorVariable, other.mEditorVariable)
                && EditorVariable.checkSameVariable(mEditorCompareVariable, other.mEditorCompareVariable);
    }
}

/*
 * Holds one screen text-recognition step of an editor script: a text variable, an optional search
 * variable, a state index, and binarization and colour-filter settings. An item is either made
 * fresh with a random 16-character id or rebuilt from JSON, where variable ids are resolved
 * through the owning EditorScript. toJson writes the same keys the JSON constructor reads, so the
 * two must change together. At run time toTextInfo copies the settings into a VariableCondition
 * and a RegionOcrParams, resolving both variables against the running AETask by id.
 */
package cn.alrolin.editor.model;

import logging.AppLogger;

import androidx.annotation.Nullable;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.RegionOcrDetector;
import cn.alrolin.framework.base.VariableCondition;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.IoUtils;

import util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

//屏幕识字
public class EditorTextInfo extends EditorItem {

    /**
     * Owning script, used by the JSON constructor to turn stored variable ids back into
     * EditorVariable objects.
     */
    private EditorScript mScript;
    private EditorVariable mTextVariable;
    private EditorVariable mSearch;
    //文字的状态
    private int mTextState;

    /**
     * Defaults apply only to items built with the script-only constructor; the JSON constructor
     * overwrites every setting field.
     */
    private boolean mBinarization=false;

    private int mThreshold;
    /**
     * A fresh item starts with type 3, but an item read from JSON without binarization_type gets 0
     * from optInt, not 3.
     */
    private int mBinarizationType=3;

    private int mFilterColor;
    /**
     * optDouble yields NaN when filter_sim is missing, and Double.compare in the equality checks
     * treats NaN as equal to NaN, so two such items still compare equal.
     */
    private double mFilterSim;

    /**
     * Builds the runtime condition. ocrParams is set only when a search variable exists.
     * Without one, the condition is returned with no ocrParams and a message naming the text
     * variable is posted on the main thread.
     */
    public VariableCondition toTextInfo(AETask task) {
        VariableCondition info = new VariableCondition();
        info.opIndex = mTextState;
        if(mTextVariable != null){
            // Resolved by id in the task's own variable map; info.variable stays null when no text
            // variable is set.
            info.variable = task.getVariable(mTextVariable.getId());
        }
        RegionOcrDetector.RegionOcrParams params = new RegionOcrDetector.RegionOcrParams();

        params.preprocess=mBinarization;
        params.preprocessMode=mBinarizationType;
        params.threshold=mThreshold;


        // The filter colour and similarity are passed to the OCR parameters as filterColor and
        // filterSim.
        params.filterColor=mFilterColor;
        params.filterSim=mFilterSim;

        if(mSearch!=null) {
            // The task variable with the search variable's id goes into the OCR parameters, and
            // ocrParams is attached only on this branch.
            params.variable = task.getVariable(mSearch.getId());
            info.ocrParams = params;
        }else {
            if (task != null&&task.context!=null&&mTextVariable!=null) {
                AppUtils.runOnMain(() -> {
                    ImageUtils.showToast(task.context, task.context.getString(R.string.text_detector_error,mTextVariable.getInfo()));
                },true);
            }
        }
        return info;
    }

    public EditorTextInfo(EditorScript script) {
        mId = IoUtils.randomString(16);
        mScript = script;
    } 
    public EditorTextInfo(EditorScript script, JSONObject jsonObject) {
        mScript = script;
        // A parsed item keeps its stored id, so an id written by toJson comes back unchanged after
        // a reload.
        mId = jsonObject.optString("id");
        mSearch = mScript.getVariable(jsonObject.optString("search_id"));
        mTextState = jsonObject.optInt("state");

        String textVariableId = jsonObject.optString("text_id");
        mTextVariable = mScript.getVariable(textVariableId);
        // A missing text variable is only logged; parsing goes on and the item keeps a null
        // mTextVariable, which toTextInfo and toJson both check for.
        if(mTextVariable == null){
            AppLogger.log("parse textInfo id:" + mId +" mTextVariable is null" + " " + " textVariableid:" + textVariableId);
        }
        // Every key is optional: absent keys give false, 0, 0, 0 and NaN.
        mBinarization=jsonObject.optBoolean("binarization");
        mBinarizationType=jsonObject.optInt("binarization_type");
        mThreshold=jsonObject.optInt("threshold");
        mFilterColor=jsonObject.optInt("filter_color");
        mFilterSim=jsonObject.optDouble("filter_sim");

    }

    /**
     * Matches by id string rather than object identity, so a different EditorVariable instance
     * with the same id still counts as a use.
     */
    public boolean checkVariableUseage(String variableID) {
        if (mSearch != null&& mSearch.getId().equals(variableID)) {
            return true;
        }
        if (mTextVariable != null&& mTextVariable.getId().equals(variableID)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean cvsEquals(@Nullable EditorItem o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditorTextInfo that = (EditorTextInfo) o;
        // mId is not compared, so two steps with different ids but identical settings and
        // variables are equal; the search variable goes through isSameCVS and the text variable
        // through EditorVariable.checkSameVariable.
        return mTextState == that.mTextState && EditorVariable.checkSameVariable(mTextVariable, that.mTextVariable) && mBinarization == that.mBinarization && mBinarizationType == that.mBinarizationType && mThreshold == that.mThreshold && mFilterColor == that.mFilterColor && Double.compare(mFilterSim, that.mFilterSim) == 0 && isSameCVS(mSearch, that.mSearch);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditorTextInfo editorTextInfo = (EditorTextInfo) o;

        // Like cvsEquals, this ignores mId; both variables go through the cvsEquals overload that
        // takes two variables.
        return mTextState == editorTextInfo.mTextState && cvsEquals(mTextVariable, editorTextInfo.mTextVariable) && mBinarization == editorTextInfo.mBinarization && mBinarizationType == editorTextInfo.mBinarizationType && mThreshold == editorTextInfo.mThreshold && mFilterColor == editorTextInfo.mFilterColor && Double.compare(mFilterSim, editorTextInfo.mFilterSim) == 0 && cvsEquals(mSearch, editorTextInfo.mSearch);
    }

    public int getBinarizationType() {
        return mBinarizationType;
    }

    public int getFilterColor() {
        return mFilterColor;
    }

    public double getFilterSim() {
        return mFilterSim;
    }

    public EditorVariable getSearch() {
        return mSearch;
    }

    public String getText() {
        return mTextVariable.getValue();
    }

    public int getTextState() {
        return mTextState;
    }

    public EditorVariable getTextVariable() {
        return mTextVariable;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public boolean isBinarization() {
        return mBinarization;
    }

    public void setBinarization(boolean binarization) {
        mBinarization = binarization;
    }

    public void setBinarizationType(int binarizationType) {
        mBinarizationType = binarizationType;
    }

    /**
     * Colour and similarity are set together since the filter uses both as one pair.
     */
    public void setFilterColor(int filterColor, double filterSim) {
        mFilterColor = filterColor;
        mFilterSim = filterSim;
    }

    public void setSearch(EditorVariable search) {
        mSearch = search;
    }

    public void setTextState(int textState) {
        mTextState = textState;
    }

    public void setTextVariable(EditorVariable textVariable) {
        mTextVariable = textVariable;
    }

    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", mId);
            if(mSearch!=null) {
                // Serialising marks each referenced variable as used via setUsed, so toJson has a
                // side effect on the variables.
                mSearch.setUsed();
                object.put("search_id", mSearch.getId());
            }
            object.put("state", mTextState);

            // With no text variable, text_id is left out and the JSON constructor will read it
            // back as missing.
            if(mTextVariable != null){
                mTextVariable.setUsed();
                object.put("text_id", mTextVariable.getId());
            }else {
                AppLogger.log("textInfo id:" + mId +" mTextVariable is null");
            }

            object.put("binarization",mBinarization);
            object.put("threshold",mThreshold);
            object.put("binarization_type",mBinarizationType);


            object.put("filter_color",mFilterColor);
            object.put("filter_sim",mFilterSim);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return object;
    }
}

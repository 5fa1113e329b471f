package cn.alrolin.editor.condition;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.model.EditorTextInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.VariableCondition;
import cn.alrolin.ltlibrary.IoUtils;

import task.actions.ActionResult;
import task.actions.TextMatchAction;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Holds while a text line OCR reads in the spec's region compares with the spec's text variable as
 * the spec asks (state 1), or while none does (state 2).
 */
public class EditorTextCondition extends IEditorCondition {
    private EditorTextInfo mTextInfo;
    private int mState = 1;
    private double mTimeout = 0.0;
    private boolean mResetTimeout;

    public EditorTextCondition(EditorScript script, JSONObject json) {
        super(script, json);
        if (json.has("text_info")) mTextInfo = new EditorTextInfo(script, json.optJSONObject("text_info"));
        if (json.has("state")) mState = json.optInt("state");
        if (json.has("timeout")) mTimeout = json.optDouble("timeout");
        mResetTimeout = json.optBoolean("reset_timeout");
    }

    public EditorTextCondition(EditorScript script) {
        super(script);
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public ActionResult createCondition(AETask task) {
        TextMatchAction condition = new TextMatchAction();
        condition.relation = mRelation;
        condition.condition = mState;
        condition.confirmTime = mTimeout;
        condition.resetTimeout = mResetTimeout;
        condition.matchConfig = mTextInfo != null ? mTextInfo.toTextInfo(task) : new VariableCondition();
        return condition;
    }

    @Override
    public String detail() {
        return mScript.getContext().getString(R.string.text_condition_brief, IoUtils.colorText(mTextInfo != null && mTextInfo.getTextVariable() != null ? mTextInfo.getTextVariable().getInfo() : "", "#2C55B7"));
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
        return (mTextInfo != null && mTextInfo.checkVariableUseage(id));
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorTextCondition that = (EditorTextCondition) item;
        return mRelation == that.mRelation
                && isSameCVS(mTextInfo, that.mTextInfo)
                && mState == that.mState
                && Double.compare(mTimeout, that.mTimeout) == 0
                && mResetTimeout == that.mResetTimeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTextInfo, mState, mTimeout, mResetTimeout);
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            if (mTextInfo != null) json.put("text_info", mTextInfo.toJson());
            json.put("state", mState);
            json.put("timeout", mTimeout);
            json.put("reset_timeout", mResetTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package cn.alrolin.editor.model;

import android.text.TextUtils;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.NodeSelector;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks accessibility nodes by id, text, class, package and description, and optionally by their
 * parent (another node info). The text may come from a variable (text_id) instead of text. A
 * criterion written /like this/ is a regular expression.
 * Keys: id, text, text_id, class_name, package_name, desc, parent.
 */
public class EditorNodeInfo extends EditorItem {
    private String mViewId;
    private String mText;
    private EditorVariable mTextVariable;
    private String mClassName;
    private String mPackageName;
    private String mDesc;
    private EditorNodeInfo mParent;

    /**
     * A null json gives a node info that picks every node.
     */
    public EditorNodeInfo(EditorScript script, JSONObject json) {
        if (json == null) return;
        mViewId = json.optString("id");
        mText = json.optString("text");
        mTextVariable = script.getVariable(json.optString("text_id"));
        mClassName = json.optString("class_name");
        mPackageName = json.optString("package_name");
        mDesc = json.optString("desc");
        JSONObject parent = json.optJSONObject("parent");
        if (parent != null) mParent = new EditorNodeInfo(script, parent);
    }

    public NodeSelector toNodeInfo(AETask task) {
        NodeSelector selector = new NodeSelector();
        selector.id = mViewId;
        selector.text = mText;
        if (mTextVariable != null) {
            AEVariable variable = task.getVariable(mTextVariable.getId());
            if (variable != null) selector.text = variable.getValue();
        }
        selector.className = mClassName;
        selector.packageName = mPackageName;
        selector.desc = mDesc;
        if (mParent != null) selector.parent = mParent.toNodeInfo(task);
        return selector;
    }

    public boolean checkVariableUseage(String id) {
        return (mTextVariable != null && mTextVariable.getId().equals(id))
                || (mParent != null && mParent.checkVariableUseage(id));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mViewId);
            json.put("text", mText);
            if (mTextVariable != null) {
                mTextVariable.setUsed();
                json.put("text_id", mTextVariable.getId());
            }
            json.put("class_name", mClassName);
            json.put("package_name", mPackageName);
            json.put("desc", mDesc);
            if (mParent != null) json.put("parent", mParent.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorNodeInfo that = (EditorNodeInfo) item;
        return Objects.equals(mViewId, that.mViewId) && Objects.equals(mText, that.mText)
                && EditorVariable.checkSameVariable(mTextVariable, that.mTextVariable)
                && Objects.equals(mClassName, that.mClassName) && Objects.equals(mPackageName, that.mPackageName)
                && Objects.equals(mDesc, that.mDesc) && isSameCVS(mParent, that.mParent);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "id", mViewId);
        append(sb, "text", mTextVariable != null ? "{" + mTextVariable.getInfo() + "}" : mText);
        append(sb, "class", mClassName);
        append(sb, "package", mPackageName);
        append(sb, "desc", mDesc);
        if (mParent != null) sb.append(sb.length() > 0 ? " " : "").append("parent[").append(mParent).append(']');
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (TextUtils.isEmpty(value)) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(name).append('=').append(value);
    }
}

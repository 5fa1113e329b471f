package cn.alrolin.editor;

import java.util.List;

import org.json.JSONObject;

/**
 * Base of every item of a script: variables, colours, images, gestures, actions, conditions.
 */
public abstract class EditorItem {
    public String mId;
    public String mName;
    /**
     * True for an item created in this session, false for one read from a file.
     */
    public boolean mIsNew = true;

    public EditorItem() {
    }

    /**
     * Subclasses read their own keys, id and name included.
     */
    public EditorItem(JSONObject json) {
        mIsNew = false;
    }

    public abstract boolean cvsEquals(EditorItem item);

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public JSONObject toJson(boolean isShare) {
        return new JSONObject();
    }

    /**
     * Null-safe content comparison: both null match, one null does not.
     */
    public static boolean isSameCVS(EditorItem a, EditorItem b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.cvsEquals(b);
    }

    public static boolean cvsEquals(EditorItem a, EditorItem b) {
        return isSameCVS(a, b);
    }

    public static boolean isSameCVSList(List<? extends EditorItem> a, List<? extends EditorItem> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!isSameCVS(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    /**
     * Same ids in the same order; null entries match null entries.
     */
    public static boolean cvsIdEquals(List<EditorVariable> a, List<EditorVariable> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            EditorVariable x = a.get(i);
            EditorVariable y = b.get(i);
            if (x == y) continue;
            if (x == null || y == null || !x.getId().equals(y.getId())) return false;
        }
        return true;
    }
}

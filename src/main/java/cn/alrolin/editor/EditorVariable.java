/*
 * Models one script variable for the editor: its id, name, value, scope flags, display style and a
 * list of condition values, all of which can be read and written as JSON. fromJson reads the
 * "type" number, builds the matching subclass from it, and marks the result as not new.
 * createVariable turns the model into a runtime AEVariable; for a local variable it loads the
 * value saved in the task's local store. checkSameVariable matches two variables by id, while
 * cvsEquals ignores the id and compares name and value. Both treat two unnamed variables as equal
 * when their values are equal.
 */
package cn.alrolin.editor;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.UsedFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorVariable extends EditorItem {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_EDITTEXT = 1;
    public static final int STYLE_SIGLE_CHOICE = 2;
    public static final int STYLE_SWITCH = 3;
    public static final int STYLE_CHECKBOX = 4;
    public static final int STRATEGY_ADAPTER = 1;
    public static final int STRATEGY_AVERAGE = 2;
    protected EditorScript mScript;
    /**
     * addConditionValue keeps this list free of empty and repeated entries. The JSON constructor
     * drops only empty entries. setConditionValueList stores its argument as given, even null,
     * which add and delete both handle.
     */
    private List<String> mConditionValueList = new ArrayList<>();
    /**
     * A wrapper object rather than a plain boolean, so setUsedWrapper can give several variables
     * one shared flag, and setUsed on any of them marks them all.
     */
    private UsedFlag mUsed = new UsedFlag();
    /**
     * 1 is the plain-variable code in fromJson; the subclass constructors and fromJson overwrite
     * it.
     */
    protected int mType = 1;
    protected boolean mIsLocal = false; //局部变量
    protected boolean mIsConfig = false; //配置变量
    protected boolean mIsGlobal = false; //公共变量
    protected boolean mAddDesigner = false;
    /**
     * The JSON constructor reads line_count with a default of 0, so a stored object without that
     * key gets 0, not 3.
     */
    protected int mLineCount = 3;
    protected int mWidthStrategy = STRATEGY_ADAPTER;
    protected int mStyle = STYLE_SPINNER;
    private String mValue;

    /**
     * Returns true for the same reference, including when both are null. It returns false when
     * only one is null or the classes differ, and true when the ids match. Otherwise it returns
     * true only if both are unnamed and their values are equal. For example, two unnamed plain
     * variables with value "5" and different ids match, while two variables both named "a" with
     * different ids do not.
     */
    public static boolean checkSameVariable(EditorVariable a, EditorVariable b) {
        if (a == b) return true;
        if (a == null && b != null) return false;
        if (b == null && a != null) return false;
        if (a.getClass() != b.getClass()) return false;
        if (a.getId().equals(b.getId()))
            return true;
        if (!a.hasName() && !b.hasName()) {  //都无名字
            return Objects.equals(a.getValue(), b.getValue());
        }
        return false;
    }

    public static EditorVariable fromJson(EditorScript scope, JSONObject jsonObject) {
        EditorVariable variable = null;

        try {
            // A missing or non-integer "type" throws here; the exception is logged and null is
            // returned. An unknown type number also returns null.
            int type = jsonObject.getInt("type");
            switch (type) {
                case 1:
                    variable = new EditorVariable(jsonObject);
                    break;
                case 2:
                    variable = new EditorCrop(scope, jsonObject);
                    break;
                case 3:
                    variable = new EditorTimer(jsonObject);
                    break;
                case 4:
                    variable = new EditorAlarm(jsonObject);
                    break;
                case 5:
                    variable = new EditorRandom(jsonObject);
                    break;
            }
            if(variable != null){
                // Setting the type and the not-new flag here covers every subclass, whatever its
                // own constructor assigned.
                variable.mType = type;
                variable.mIsNew = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return variable;
    }

    public void addConditionValue(String value) {
        // The list is rebuilt first so that values can still be added after
        // setConditionValueList(null).
        if (mConditionValueList == null) {
            mConditionValueList = new ArrayList<>();
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!mConditionValueList.contains(value)) {
            mConditionValueList.add(value);
        }
    }

    public void added() {
        mIsNew = false;
    }

    @Override
    public boolean cvsEquals(EditorItem another) {
        if (this == another) return true;
        if (another == null || this.getClass() != another.getClass()) return false;
        EditorVariable item = (EditorVariable)another;
        // Here a null name and an empty name both count as unnamed, so any such pair falls back to
        // comparing values alone. If only one has a name, the names differ and the result is
        // false.
        if(!hasName() && !item.hasName())//都没有名字
            return Objects.equals(this.getValue(), item.getValue());
        return Objects.equals(this.mName, item.mName) && Objects.equals(this.getValue(), item.getValue());
    }

    public AEVariable createVariable(AETask task) {
        AEVariable variable = new AEVariable();
        variable.key = mId;
        variable.label = mName;
        variable.persistent = mIsLocal;
        variable.locked = mIsConfig;
        // The default and current values both start as the editor value, and index carries the
        // type code.
        variable.defaultValue = mValue;
        variable.currentValue = mValue;
        variable.index = mType;
        // 局部变量从任务的本地存储中读取已保存的值
        if(mIsLocal){
            LocalVariableStore store = task.localStore;
            // The stored value is passed as the fallback to getValueOr. If the task has no local
            // store, the variable keeps the editor value.
            if(store!=null)
                variable.setValue(task, store.getValueOr(variable.key,variable.defaultValue));
        }

        return variable;
    }

    public boolean isUsed() {
        return mUsed.used;
    }

    public void setUsed() {
        mUsed.used = true;
    }

    public void deleteConditionValue(String value) {
        if (mConditionValueList == null) {
            return;
        }
        // Removing a value that is not in the list leaves the list unchanged.
        mConditionValueList.remove(value);
    }

    public List<String> getConditionValueList() {
        // Returns the live list, not a copy, so changes made by callers change this variable.
        return mConditionValueList;
    }

    public int getLineCount() {
        return mLineCount;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getType() {
        return mType;
    }

    public UsedFlag getUsedWrapper() {
        return mUsed;
    }

    public String getValue() {
        return mValue;
    }

    public int getWidthStrategy() {
        return mWidthStrategy;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(mName);
    }

    public boolean isAddDesigner() {
        return mAddDesigner;
    }

    public boolean isConfig() {
        return mIsConfig;
    }

    public boolean isGlobal() {
        return mIsGlobal;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public EditorVariable() {
        mId = IoUtils.randomString(16);
    }

    public EditorVariable(String id) {
        mId = id;
    }

    public EditorVariable(JSONObject jsonObject) {
        super(jsonObject);
        mId = jsonObject.optString("id");
        mName = jsonObject.optString("name");
        mType = jsonObject.optInt("type");
        // optString gives "" for a missing key. Because toJson leaves out a key whose value is
        // null, a variable saved with a null value or name reads back as "", which still counts as
        // unnamed.
        mValue = jsonObject.optString("value");
        mIsLocal = jsonObject.optBoolean("is_local");
        mIsGlobal = jsonObject.optBoolean("is_global");
        mIsConfig = jsonObject.optBoolean("is_config");
        mStyle = jsonObject.optInt("style");
        mLineCount = jsonObject.optInt("line_count");
        // Missing booleans read as false and a missing style reads as 0, the spinner style. Width
        // strategy alone gets an explicit default.
        mWidthStrategy = jsonObject.optInt("width_strategy",STRATEGY_ADAPTER);
        JSONArray array = jsonObject.optJSONArray("condition_values");
        // The list is always replaced, so a variable built from JSON never has a null condition
        // list.
        mConditionValueList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String str = array.optString(i);
                if(!TextUtils.isEmpty(str))
                    mConditionValueList.add(str);
            }
        }
    }

    @Override
    public boolean isNew() {
        return mIsNew;
    }

    public void setAddDesigner(boolean addDesigner) {
        mAddDesigner = addDesigner;
    }

    public void setConditionValueList(List<String> conditionValueList) {
        mConditionValueList = conditionValueList;
    }

    public void setConfig(boolean config) {
        mIsConfig = config;
    }

    public void setGlobal(boolean global) {
        mIsGlobal = global;
    }

    public void setLineCount(int lineCount) {
        mLineCount = lineCount;
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUsedWrapper(UsedFlag used) {
        mUsed = used;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void setWidthStrategy(int widthStrategy) {
        mWidthStrategy = widthStrategy;
    }

    public String getInfo() {
        if(TextUtils.isEmpty(mName))
            return getValue();
        else
            return mName;
    }

    /**
     * Writes the fields the JSON constructor reads. The new flag, the designer flag and the used
     * flag are not written. A null condition list is saved as an empty array, and a JSONException
     * is logged while the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", mType);
            jsonObject.put("id", mId);
            jsonObject.put("name", mName);
            jsonObject.put("value", mValue);
            jsonObject.put("is_local", mIsLocal);
            jsonObject.put("is_config", mIsConfig);
            jsonObject.put("is_global", mIsGlobal);
            jsonObject.put("line_count", mLineCount);
            jsonObject.put("width_strategy", mWidthStrategy);
            jsonObject.put("style", mStyle);
            JSONArray array = new JSONArray();
            if (mConditionValueList != null) {
                for (String value : mConditionValueList) {
                    array.put(value);
                }
            }
            jsonObject.put("condition_values", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

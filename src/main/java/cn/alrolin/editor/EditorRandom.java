/*
 * Holds the range and decimal count of a random variable, reads and writes them under the keys
 * min, max and decimals, and builds the framework RandomVariable from them. The base fields shared
 * by all editor variables are copied onto it alongside.
 */
package cn.alrolin.editor;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.RandomVariable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Random variable, type 5: a number between min and max (both included) with the given number of
 * decimals, drawn when the task is built and again on each reset.
 */
public class EditorRandom extends EditorVariable {
    private double mMin;
    private double mMax;
    private int mDecimals;

    public EditorRandom(JSONObject json) {
        super(json);
        // An absent min or max reads as 0 and absent decimals as 0, so an item without these keys
        // gives a range of 0 to 0.
        mMin = json.optDouble("min", 0);
        mMax = json.optDouble("max", 0);
        mDecimals = json.optInt("decimals");
    }

    @Override
    public AEVariable createVariable(AETask task) {
        // Only the range and decimals go to the constructor; the remaining base fields are set on
        // it one by one.
        RandomVariable variable = new RandomVariable(mMin, mMax, mDecimals);
        variable.key = mId;
        variable.label = mName;
        variable.persistent = mIsLocal;
        variable.locked = mIsConfig;
        variable.index = mType;
        return variable;
    }

    @Override
    public boolean cvsEquals(EditorItem another) {
        if (this == another) return true;
        if (another == null || getClass() != another.getClass()) return false;
        EditorRandom that = (EditorRandom) another;
        // Only the range and decimals are compared; Double.compare counts two NaN values as equal
        // and 0.0 as differing from -0.0, unlike ==.
        return Double.compare(mMin, that.mMin) == 0 && Double.compare(mMax, that.mMax) == 0
                && mDecimals == that.mDecimals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMin, mMax, mDecimals);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("min", mMin);
            json.put("max", mMax);
            json.put("decimals", mDecimals);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

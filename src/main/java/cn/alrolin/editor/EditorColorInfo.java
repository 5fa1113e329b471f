/*
 * A named color with a similarity tolerance, turned into a ColorMatcher by createColor and saved
 * to JSON as id, name, sim and color. Loading from JSON and calling added both clear the flag that
 * isNew reports, while the no-argument constructor only assigns a random 16-character id.
 */
package cn.alrolin.editor;

import android.graphics.Color;

import cn.alrolin.framework.base.ColorMatcher;
import cn.alrolin.ltlibrary.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorColorInfo extends EditorItem {

    private int mIntColor;
    private double mSim;

    public EditorColorInfo() {
        mId = IoUtils.randomString(16);
    }

    public ColorMatcher createColor() {
        ColorMatcher res = new ColorMatcher();
        res.id = mId;
        res.name = mName;
        res.color = mIntColor;
        res.tolerance = mSim;
        return res;
    }

    public EditorColorInfo(JSONObject object) {
        super(object);
        mIsNew = false;
        mId = object.optString("id");
        mName = object.optString("name");
        // The value passes through float, so it can change slightly; a missing "sim" gives NaN.
        mSim = (float) object.optDouble("sim");
        mIntColor = object.optInt("color");
    }

    public void added(){
        mIsNew = false;
    }

    @Override
    public boolean cvsEquals(EditorItem o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // For example 0.904 and 0.896 both become 0.9 and match; a NaN sim rounds to 0 and so
        // matches a sim of 0.
        EditorColorInfo that = (EditorColorInfo) o;
        // similarity is compared rounded to two decimals
        return mIntColor == that.mIntColor &&
                Math.round(mSim * 100.0) / 100.0F ==
                        Math.round(that.mSim * 100.0) / 100.0F;
    }

    public int getIntColor() {
        return mIntColor;
    }

    public double getSim() {
        return mSim;
    }

    /**
     * Alpha is dropped and each channel is written as two lowercase hex digits, so 0xFF336699
     * gives "#336699".
     */
    public String getStringColor() {
        int r = Color.red(mIntColor);
        int g = Color.green(mIntColor);
        int b = Color.blue(mIntColor);
        return String.format("#%02x%02x%02x", r, g, b);
    }

    @Override
    public boolean isNew() {
        return mIsNew;
    }

    public void setIntColor(int intColor) {
        this.mIntColor = intColor;
    }

    public void setSim(double sim) {
        this.mSim = sim;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject object = super.toJson(isShare);
        try {
            object.put("id", mId);
            object.put("name", mName);
            object.put("sim", IoUtils.formatNumber(mSim));
            object.put("color", mIntColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

/*
 * Models a variable with a delay, a period and three flags on top of the base variable fields, and
 * reads and writes them as JSON. createVariable turns the stored delay and period into a runtime
 * TimedVariable, scaling both by 1000. cvsEquals and hashCode look only at these five timer
 * fields, not at the inherited name or value.
 */
package cn.alrolin.editor;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.TimedVariable;
import cn.alrolin.ltlibrary.IoUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorTimer extends EditorVariable {
    private double mDelay = 0;
    private double mPeriod = 0;
    private boolean mDefaultClose = false;
    private boolean mConfigDelay = true;
    private boolean mConfigPeriod = true;

    /**
     * A new timer gets a fresh id from IoUtils.randomString and type 3, the code fromJson maps to
     * this class.
     */
    public EditorTimer() {
        mId = IoUtils.randomString(16);
        mType = 3;
    }

    @Override
    public AEVariable createVariable(AETask task) {
        // Scaling by 1000 then casting to long truncates, so a delay of 2.5 becomes 2500 and a
        // period of 0.0005 becomes 0.
        AEVariable variable = new TimedVariable((long)(mDelay*1000), (long)(mPeriod*1000), mDefaultClose);
        variable.key = mId;
        variable.label = mName;
        // Unlike the base createVariable, this sets no default or current value and never reads
        // the task's local store.
        variable.persistent = mIsLocal;
        variable.locked = mIsConfig;

        return variable;
    }

    /**
     * A missing delay or period keeps its default of 0. Missing config flags read as false even
     * though they start as true.
     */
    public EditorTimer(JSONObject jsonObject) {
        // The base JSON constructor runs first and fills the id, name, type, value, flags and
        // condition values before the timer keys are read.
        super(jsonObject);
        mDelay = jsonObject.optDouble("delay", mDelay);
        mPeriod = jsonObject.optDouble("period", mPeriod);
        mDefaultClose = jsonObject.optBoolean("default_close");
        mConfigDelay = jsonObject.optBoolean("config_delay");
        mConfigPeriod = jsonObject.optBoolean("config_period");
    }

    @Override
    public boolean cvsEquals(EditorItem another) {
        // Only timer settings decide equality, so two timers with different names but the same
        // delay, period and flags count as equal. Double.compare treats NaN as equal to NaN, but
        // 0.0 as different from -0.0.
        if (this == another) return true;
        if (another == null || this.getClass() != another.getClass()) return false;
        EditorTimer editorTimer = (EditorTimer)another;
        return Double.compare(editorTimer.mDelay, mDelay) == 0 && Double.compare(editorTimer.mPeriod, mPeriod) == 0 && mDefaultClose == editorTimer.mDefaultClose && mConfigDelay == editorTimer.mConfigDelay && mConfigPeriod == editorTimer.mConfigPeriod;
    }

    public double getDelay() {
        return mDelay;
    }

    public double getPeriod() {
        return mPeriod;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that cvsEquals compares, so timers that cvsEquals matches
        // get the same hash.
        return Objects.hash(mDelay, mPeriod, mDefaultClose, mConfigDelay, mConfigPeriod);
    }

    public boolean isConfigDelay() {
        return mConfigDelay;
    }

    public boolean isConfigPeriod() {
        return mConfigPeriod;
    }

    public boolean isDefaultClose() {
        return mDefaultClose;
    }

    public void setConfigDelay(boolean configDelay) {
        mConfigDelay = configDelay;
    }

    public void setConfigPeriod(boolean configPeriod) {
        mConfigPeriod = configPeriod;
    }

    public void setDefaultClose(boolean defaultClose) {
        mDefaultClose = defaultClose;
    }

    public void setDelay(double delay) {
        mDelay = delay;
    }

    public void setPeriod(double period) {
        mPeriod = period;
    }

    @Override
    public JSONObject toJson() {
        // Starts from the base object so the shared fields are kept. If a JSONException occurs it
        // is only logged, and the partly filled object is still returned.
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("delay", mDelay);
            jsonObject.put("period", mPeriod);
            jsonObject.put("config_delay", mConfigDelay);
            jsonObject.put("config_period", mConfigPeriod);
            jsonObject.put("default_close", mDefaultClose);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

/*
 * A timer variable built from a timeout, a time-of-day string and a repeat count. createVariable
 * hands these to a TimeVariable and copies the name, id, config flag and local flag into its
 * label, key, locked and persistent fields. The JSON form extends the superclass's with "timeout",
 * "time_of_day" and "repeat".
 */
package cn.alrolin.editor;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.TimeVariable;
import cn.alrolin.ltlibrary.IoUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorAlarm extends EditorVariable {

    private double mTimeout;
    private String mTimeOfDay;
    private int mRepeat = 0;

    /**
     * A new alarm gets a random 16-character id and type code 4; timeout and repeat start at 0 and
     * the time of day at null.
     */
    public EditorAlarm() {
        mId = IoUtils.randomString(16);
        mType = 4;
    }

    @Override
    public AEVariable createVariable(AETask task) {
        TimeVariable res = new TimeVariable(mTimeOfDay, mTimeout, mRepeat);
        res.label = mName;
        res.key = mId;
        res.locked = mIsConfig;
        res.persistent = mIsLocal;
        return res;
    }

    public EditorAlarm(JSONObject object) {
        super(object);
        // Missing keys give a timeout of 0, an empty time_of_day and a repeat of 0.
        mTimeout = object.optDouble("timeout", mTimeout);
        mTimeOfDay = object.optString("time_of_day");
        mRepeat = object.optInt("repeat");
    }

    @Override
    public boolean cvsEquals(EditorItem o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditorAlarm that = (EditorAlarm) o;
        // Timeout is compared with exact ==, and inherited fields such as name and id take no
        // part, matching the fields hashCode uses.
        return mTimeout == that.mTimeout &&
                mRepeat == that.mRepeat &&
                Objects.equals(mTimeOfDay, that.mTimeOfDay);
    }

    public int getRepeat() {
        return mRepeat;
    }

    public String getTimeOfDay() {
        return mTimeOfDay;
    }

    public double getTimeout() {
        return mTimeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTimeout, mTimeOfDay, mRepeat);
    }

    public void setRepeat(int repeat) {
        this.mRepeat = repeat;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.mTimeOfDay = timeOfDay;
    }

    public void setTimeout(double timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.put("timeout", mTimeout);
            object.put("time_of_day", mTimeOfDay);
            object.put("repeat", mRepeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

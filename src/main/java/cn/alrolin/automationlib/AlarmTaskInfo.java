package cn.alrolin.automationlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task that runs at a time of day. The field names taskName and time are also the view ids of
 * item_alarm, which RecyclerListHelper fills by reflection.
 */
public final class AlarmTaskInfo implements Parcelable {
    public String taskName;
    /** Time of day, "HH:mm:ss". */
    public String time;
    /** The time of day on the day the alarm was set, in ms; AlarmScheduler moves a past one a day on. */
    public long timestamp;

    public AlarmTaskInfo() {
    }

    AlarmTaskInfo(Parcel in) {
        taskName = in.readString();
        time = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskName);
        dest.writeString(time);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlarmTaskInfo> CREATOR = new Creator<AlarmTaskInfo>() {
        @Override
        public AlarmTaskInfo createFromParcel(Parcel in) {
            return new AlarmTaskInfo(in);
        }

        @Override
        public AlarmTaskInfo[] newArray(int size) {
            return new AlarmTaskInfo[size];
        }
    };
}

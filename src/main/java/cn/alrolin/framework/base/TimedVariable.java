/*
 * Holds a start and an optional end time, in milliseconds, parsed from a "start:end" string of
 * seconds, plus flags and a timestamp. The flags track whether timing is waiting or paused and
 * when it was last restarted. setDefaultValue and setValue parse in the same way. The constructor
 * and reset set waiting and restart timestamp.
 */
package cn.alrolin.framework.base;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;

public final class TimedVariable extends AEVariable{

    public long startMs;
    public long endMs;

    public boolean waiting;
    public boolean paused = false;
    public long timestamp;

    // value format: "<start seconds>[:<end seconds>]"
    @Override
    public final void setDefaultValue(String value) {
        this.defaultValue = value;
        this.currentValue = value;
        if(TextUtils.isEmpty(value)){
            return;
        }
        // Example: "1.5:3" gives startMs 1500 and endMs 3000, "2" gives 2000 and 0, and "x:4"
        // gives 0 and 4000.
        String[] values = value.split(":");

        try{
            double start = 0;
            try {
                start = Double.parseDouble(values[0]);
            } catch (Exception e) {
                // unparsable parts count as zero
            }
            startMs = (long) (start * 1000);
            double end = 0;
            if (values.length != 1) {
                try {
                    end = Double.parseDouble(values[1]);
                } catch (Exception e) {
                    // unparsable parts count as zero
                }
            }
            endMs = values.length == 1 ? 0 : (long)(end * 1000);
        }catch (Exception e){
            return;
        }
    }

    @Override
    public final void setValue(AETask task, String value) {
        // The parent update runs first; the time fields are then parsed from the same string.
        super.setValue(task, value);
        if(TextUtils.isEmpty(value)){
            return;
        }
        String[] values = value.split(":");

        try{
            double start = 0;
            try {
                start = Double.parseDouble(values[0]);
            } catch (Exception e) {
                // unparsable parts count as zero
            }
            startMs = (long) (start * 1000);
            double end = 0;
            if (values.length != 1) {
                try {
                    end = Double.parseDouble(values[1]);
                } catch (Exception e) {
                    // unparsable parts count as zero
                }
            }
            endMs = values.length == 1 ? 0 : (long)(end * 1000);
        }catch (Exception e){
            return;
        }
    }


    /**
     * startNow false leaves the variable waiting. In both cases timestamp records the creation
     * time.
     */
    public TimedVariable(long startMs, long endMs, boolean startNow) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.waiting = !startNow;
        this.timestamp = System.currentTimeMillis();
    }


    @Override
    public final void reset(AETask task) {
        this.waiting = true;
        this.timestamp = System.currentTimeMillis();
        this.paused = false;
    }



}

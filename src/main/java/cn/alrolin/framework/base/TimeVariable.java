/*
 * A variable holding a daily start time as HH:mm:ss text plus a window length in minutes, with
 * helpers that measure the time to the next start and decide whether the window has passed. Each
 * parse anchors the time to the current day and refreshes expired, which records whether today's
 * window had already closed at that moment; isExpired uses it to move the reference day forward.
 * Callers set triggered and deadline, and in mode 1 reading isTriggered clears the flag once the
 * deadline passes.
 */
package cn.alrolin.framework.base;

import cn.alrolin.framework.AETask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeVariable extends AEVariable {
    public final String timeText;
    public final long periodMillis;
    public Date startTime;

    public boolean triggered = false;
    public long deadline;

    public int mode = 0;

    public Date timeOfDay;

    public boolean expired = false;

    /**
     * Example: period 30 gives periodMillis 1,800,000; with timeText 08:00:00 built at 09:00,
     * expired is true because 08:30 is before 09:00. A ParseException is printed and leaves
     * timeOfDay null.
     */
    public TimeVariable(String timeText, double period, int mode) {
        this.timeText = timeText;
        // period is given in minutes
        this.periodMillis = (long)(period * 60 * 1000);
        this.mode = mode;
        startTime = new Date();

        try {
            timeOfDay = parseTimeOfDay(timeText);

            long today = getTodayMillis();
            expired = (today + periodMillis) < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example for 08:00:00 and 30 minutes: 3,600,000 at 07:00; inside the window the result is
     * negative, -600,000 at 08:10; after the window it counts to tomorrow's start, about 23 hours
     * at 09:00.
     */
    public final long getTimeUntilNext() {
        long cnow = System.currentTimeMillis();
        long next = getTodayMillis();
        if (cnow >= next) {
            long checkNow = System.currentTimeMillis();
            long checkNext = getTodayMillis();
            boolean inWindow = checkNow >= checkNext && checkNow <= (checkNext + periodMillis);
            if (!inWindow) {
                // Today's window has passed: count down to the same time tomorrow.
                Calendar nextTime = Calendar.getInstance();
                Calendar timeOfDayCalendar = Calendar.getInstance();

                if (timeOfDay != null) {
                    timeOfDayCalendar.setTime(timeOfDay);
                }

                nextTime.setTimeInMillis(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
                nextTime.set(Calendar.HOUR_OF_DAY, timeOfDayCalendar.get(Calendar.HOUR_OF_DAY));
                nextTime.set(Calendar.MINUTE, timeOfDayCalendar.get(Calendar.MINUTE));
                nextTime.set(Calendar.SECOND, timeOfDayCalendar.get(Calendar.SECOND));
                nextTime.set(Calendar.MILLISECOND, 0);
                return nextTime.getTimeInMillis() - cnow;
            }
        }
        return next - cnow;
    }

    public final boolean isExpired() {
        // Mode 1 never reports expiry.
        if (mode == 1) return false;

        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar timeOfDayCalendar = Calendar.getInstance();

        startTimeCalendar.setTime(startTime);
        if (timeOfDay != null) {
            timeOfDayCalendar.setTime(timeOfDay);
        }

        // If the window had already closed when the time was parsed, the next day's window is
        // used. Example: started at 09:00 for 08:00:00 and 30 minutes, expiry comes after 08:30 on
        // the following day.
        if (expired) {
            startTimeCalendar.setTimeInMillis(startTime.getTime() + (24 * 60 * 60 * 1000));
        } else {
            startTimeCalendar.setTime(startTime);
        }

        startTimeCalendar.set(Calendar.HOUR_OF_DAY, timeOfDayCalendar.get(Calendar.HOUR_OF_DAY));
        startTimeCalendar.set(Calendar.MINUTE, timeOfDayCalendar.get(Calendar.MINUTE));
        startTimeCalendar.set(Calendar.SECOND, timeOfDayCalendar.get(Calendar.SECOND));
        startTimeCalendar.set(Calendar.MILLISECOND, 0);
        return System.currentTimeMillis() > (startTimeCalendar.getTimeInMillis() + periodMillis);
    }

    public static Date parseTimeOfDay(String timeText) throws ParseException {
        // SimpleDateFormat throws ParseException for text that does not match HH:mm:ss; only the
        // hour, minute and second of the result are kept, placed on today's date.
        Date date = new SimpleDateFormat("HH:mm:ss").parse(timeText);
        Calendar now = Calendar.getInstance();
        Calendar theTime = Calendar.getInstance();
        theTime.setTime(date);
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, theTime.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, theTime.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, theTime.get(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    @Override
    public final void reset(AETask task) {
        // Unlike the base reset, this neither restores defaultValue nor writes the store; it
        // re-reads the constructor's timeText, replacing any time set through setValue.
        restart();
    }

    @Override
    public final void setValue(AETask task, String str) {
        // The base call runs first, so the text is stored even when it fails to parse, in which
        // case timeOfDay and expired keep their earlier values.
        super.setValue(task, str);
        try {
            timeOfDay = parseTimeOfDay(str);
            long today = getTodayMillis();
            expired = (today + periodMillis) < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setDefaultValue(String v) {
        this.defaultValue = v;
        this.currentValue = v;

        try {
            timeOfDay = parseTimeOfDay(v);
            long today = getTodayMillis();
            expired = (today + periodMillis) < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public final long getTodayMillis() {
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // With no parsed time the calendar stays at now, so this returns the current second with
        // milliseconds zeroed.
        if (timeOfDay != null) {
            today.setTime(timeOfDay);
        }
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, today.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, today.get(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    public final boolean isTriggered() {
        if (triggered) {
            // Outside mode 1 the flag stays set until restart clears it.
            if (mode == 1 && System.currentTimeMillis() >= deadline) {
                triggered = false;
            }
        }
        return triggered;
    }

    public final void restart() {
        startTime = new Date();
        triggered = false;

        try {
            timeOfDay = parseTimeOfDay(timeText);
            // As in the constructor: true only when today's window has already ended.
            expired = (getTodayMillis() + periodMillis) < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}

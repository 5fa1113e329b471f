/*
 * Keeps an app-wide preferences handle, which must be assigned before use, and checks whether a
 * trial measured in minutes from a stored start time is still running.
 */
package cn.alrolin.automationlib;

import android.content.SharedPreferences;

/**
 * SharedPreferences 访问和数据读取
 */
public final class AppPrefs {

    public static SharedPreferences prefs;
    public static String cachedUser;

    public static boolean isTrialActive(long trialMinutes) {
        long started = prefs.getLong("T", 0);
        // With no stored start time the trial counts from now, so any positive length reports
        // active.
        if (started == 0) started = System.currentTimeMillis();
        return System.currentTimeMillis() < started + trialMinutes * 60 * 1000;
    }
}

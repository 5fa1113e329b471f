package com.genymobile.scrcpy.wrappers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for the scrcpy device wrappers, which read the display through hidden system services
 * from a shell process. Here the runner is in-process, so the display comes from the system
 * resources' metrics.
 */
public final class Device {

    public Size getDeviceSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}

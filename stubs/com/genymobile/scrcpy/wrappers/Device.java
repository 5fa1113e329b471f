package com.genymobile.scrcpy.wrappers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the scrcpy device wrappers, which read the display and inject input through hidden
 * system services from a shell process. Here the runner is in-process: the display comes from the
 * system resources' metrics, what it shows is the bitmap in screen (black until someone shows
 * something), and the input events injected into it are kept in injected.
 */
public final class Device {
    /** What the display shows; null shows a black screen. */
    public static volatile Bitmap screen;
    /** The input events the display has received, oldest first. */
    public static final List<InputEvent> injected = new CopyOnWriteArrayList<>();

    public Size getDeviceSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /** A screenshot of the display. */
    public Bitmap screenshot() {
        Bitmap shown = screen;
        if (shown != null) return shown.copy(Bitmap.Config.ARGB_8888, false);
        Size size = getDeviceSize();
        return Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public boolean injectEvent(InputEvent event) {
        injected.add(event);
        return true;
    }

    public boolean pressReleaseKeycode(int keyCode) {
        long now = SystemClock.uptimeMillis();
        return injectEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
                && injectEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }
}

/*
 * Turns task input into events injected on the display and screenshots into OpenCV frames, through
 * the device wrapper. Every finger that is down lives in one insertion-ordered map, guarded by
 * this object's lock and shared by taps, moves, multi-finger gestures and replays. Each change to
 * it injects one event that lists all fingers, so a finger's pointer index is its place in that
 * order. A finger is put down with touchDown, moved with touchMove and lifted with touchUp; a move
 * or lift of a finger that is not down does nothing.
 */
package cn.alrolin.framework;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.genymobile.scrcpy.wrappers.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * The runner's device: with shell rights the frames are screenshots of the display and gestures
 * and keys are touch and key events injected into it, both through the scrcpy device wrappers.
 * Everything else (text, apps, clipboard, toasts) works as in the app. While paused, nothing is
 * sent to the device until resume.
 */
public class ShellOperation extends AccessibilityDevice {
    public final Device device;
    /**
     * The fingers that are down: pointer id -> position, in the order they went down.
     */
    private final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    /**
     * Set only when the first finger goes down, and sent with every event until the next gesture
     * starts from no fingers.
     */
    private long downTime;

    public ShellOperation(Context context, Device device) {
        super(context);
        this.device = device;
    }

    @Override
    public boolean isReady() {
        // Only checks that a device was given; the device itself is not asked.
        return device != null;
    }

    @Override
    public Mat captureMat() {
        Bitmap screen = device.screenshot();
        Mat rgba = new Mat();
        Utils.bitmapToMat(screen, rgba);
        Mat bgr = new Mat();
        // The bitmap converts to RGBA, but the frame is handed on as BGR. The caller owns the
        // returned Mat and must release it.
        Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
        rgba.release();
        return bgr;
    }

    public final synchronized void touchDown(int pointerId, int x, int y) {
        // Fingers added while others are down join the current gesture and keep its time.
        if (pointers.isEmpty()) downTime = SystemClock.uptimeMillis();
        pointers.put(pointerId, new float[]{x, y});
        // The finger is stored first, so its index is its slot, last in order: with finger 0 down,
        // touchDown(1, …) gives index 1 and action ACTION_POINTER_DOWN | 1 << 8.
        int index = indexOf(pointerId);
        inject(pointers.size() == 1 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /**
     * Moves the finger in a straight line to (x, y), a step about every 10 ms over durationMs.
     */
    public final void touchMove(float x, float y, int pointerId, int durationMs) {
        float[] from;
        synchronized (this) {
            float[] at = pointers.get(pointerId);
            if (at == null) return;
            // The start is copied so every step works from a fixed origin while the stored
            // position is overwritten.
            from = at.clone();
        }
        // 250 ms gives 25 steps of 10 ms; 0 ms gives one step straight to the target with no
        // sleep.
        int steps = Math.max(1, durationMs / 10);
        for (int i = 1; i <= steps; i++) {
            // The lock is taken per step only, so other fingers' threads inject between steps; a
            // finger lifted meanwhile ends the move.
            synchronized (this) {
                float[] at = pointers.get(pointerId);
                if (at == null) return;
                // Step i covers i/steps of the way, so the last step lands exactly on the target:
                // 100 to 200 in 4 steps gives 125, 150, 175, 200.
                at[0] = from[0] + (x - from[0]) * i / steps;
                at[1] = from[1] + (y - from[1]) * i / steps;
                inject(MotionEvent.ACTION_MOVE);
            }
            if (durationMs > 0) SystemClock.sleep(durationMs / steps);
        }
    }

    @Override
    public final synchronized void touchUp(int pointerId) {
        if (!pointers.containsKey(pointerId)) return;
        int index = indexOf(pointerId);
        // The event is sent before the finger is removed, since it must still be listed in its own
        // up event.
        inject(pointers.size() == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        pointers.remove(pointerId);
    }

    @Override
    public void touchMove(int x, int y, int pointer, int duration) {
        boolean down;
        synchronized (this) {
            down = pointers.containsKey(pointer);
        }
        if (!waitIfPaused()) return;
        // A finger that is not down yet is put down at the target instead of moved there.
        if (down) touchMove((float) x, (float) y, pointer, duration);
        else touchDown(pointer, x, y);
    }

    @Override
    public void tap(AETask task, int x, int y, int duration) {
        if (task != null && task.feedbackDot != null) {
            FloatingDot dot = task.feedbackDot;
            // The dot is placed by its top-left corner, so half its size is taken off to center it
            // on the tap.
            dot.handler.obtainMessage(0, x - dot.size / 2, y - dot.size / 2).sendToTarget();
        }
        if (!waitIfPaused()) return;
        touchDown(0, x, y);
        // A zero or negative duration still holds the finger down for 1 ms.
        SystemClock.sleep(Math.max(duration, 1));
        touchUp(0);
    }

    /**
     * Each range is one finger, played on a thread of its own; returns when all are up.
     */
    @Override
    public void dispatchGesture(ArrayList<FingerPath> ranges) {
        if (!waitIfPaused()) return;
        List<Thread> fingers = new ArrayList<>();
        for (int i = 0; i < ranges.size(); i++) {
            // Each finger's pointer id is its index in ranges.
            Thread finger = new Thread(new GesturePathRunnable(this, ranges.get(i), i));
            fingers.add(finger);
            finger.start();
        }
        for (Thread finger : fingers) {
            try {
                finger.join();
            } catch (InterruptedException e) {
                // Restores the interrupt and stops waiting; fingers already started keep playing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Replays a recorded gesture step by step: each step puts its pointers where it says (down if
     * they were up), lifts the pointers it no longer has, and lasts its duration.
     */
    @Override
    public void performGesture(final GestureInfo gesture, boolean wait) {
        if (!waitIfPaused()) return;
        Runnable play = () -> {
            gesture.startGesture();
            while (gesture.hasNext()) {
                gesture.next();
                List<GestureInfo.PathPoint> points = gesture.getPathList();
                List<Integer> ids = new ArrayList<>();
                for (GestureInfo.PathPoint p : points) ids.add(p.pointId);
                // Fingers this step no longer has are lifted before the others move or go down.
                for (Integer id : downPointers()) {
                    if (!ids.contains(id)) touchUp(id);
                }
                for (GestureInfo.PathPoint p : points) {
                    boolean down;
                    synchronized (this) {
                        down = pointers.containsKey(p.pointId);
                    }
                    // Duration 0 makes the move one jump to the recorded point.
                    if (down) touchMove((float) p.x, (float) p.y, p.pointId, 0);
                    else touchDown(p.pointId, p.x, p.y);
                }
                SystemClock.sleep(gesture.getDuration());
            }
            // After the last step no finger is left down.
            for (Integer id : downPointers()) touchUp(id);
        };
        // Without wait the replay runs on a new thread and this returns at once.
        if (wait) play.run();
        else new Thread(play).start();
    }

    /**
     * The global actions that have a key: back, home, recents, notifications, power dialog.
     */
    @Override
    public boolean pressKey(int action) {
        int keyCode;
        switch (action) {
            case AccessibilityService.GLOBAL_ACTION_BACK:
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
            case AccessibilityService.GLOBAL_ACTION_HOME:
                keyCode = KeyEvent.KEYCODE_HOME;
                break;
            case AccessibilityService.GLOBAL_ACTION_RECENTS:
                keyCode = KeyEvent.KEYCODE_APP_SWITCH;
                break;
            case AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS:
                keyCode = KeyEvent.KEYCODE_NOTIFICATION;
                break;
            case AccessibilityService.GLOBAL_ACTION_POWER_DIALOG:
                keyCode = KeyEvent.KEYCODE_POWER;
                break;
            default:
                return false;
        }
        // Waits out a pause first, then returns whether the device took the key press and release.
        return waitIfPaused() && device.pressReleaseKeycode(keyCode);
    }

    private synchronized List<Integer> downPointers() {
        // A copy, so callers can walk it while touchUp removes fingers from the map.
        return new ArrayList<>(pointers.keySet());
    }

    /**
     * Returns the finger's place in insertion order, which is its pointer index in inject's
     * events, or -1 if it is not down.
     */
    private int indexOf(int pointerId) {
        int index = 0;
        for (Integer id : pointers.keySet()) {
            if (id == pointerId) return index;
            index++;
        }
        return -1;
    }

    /**
     * One touch event holding every finger that is down.
     */
    private void inject(int action) {
        // Reads the map unlocked; each caller already holds this object's lock.
        int count = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int i = 0;
        for (Map.Entry<Integer, float[]> finger : pointers.entrySet()) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = finger.getKey();
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = finger.getValue()[0];
            coords[i].y = finger.getValue()[1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
            i++;
        }
        // The event has no meta or button state, device id 0, and comes from the touchscreen.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        device.injectEvent(event);
    }
}

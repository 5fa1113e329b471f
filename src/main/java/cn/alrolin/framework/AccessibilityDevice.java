package cn.alrolin.framework;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputConnection;

import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.remoteinput.EditorIME;

import util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.opencv.core.Mat;

/**
 * The in-app device: frames come from the screen capture session, the node tree from the
 * accessibility service's active window, and gestures, keys and text go out through that service.
 * While paused, nothing is sent to the device until resume.
 */
public class AccessibilityDevice implements AutomationController {
    public final Context context;
    public ScreenCapture screenCapture;
    /**
     * How the task types text (the script's input type).
     */
    public int inputType;
    public AlroLinAccessibilityService accessibilityService;
    /**
     * 0 stopped, 1 running, 2 paused.
     */
    public int status;
    private final Object pauseLock = new Object();

    public AccessibilityDevice(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        status = 1;
    }

    @Override
    public void pause() {
        status = 2;
    }

    @Override
    public void resume() {
        synchronized (pauseLock) {
            status = 1;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void stop() {
        synchronized (pauseLock) {
            status = 0;
            pauseLock.notifyAll();
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isReady() {
        return accessibilityService != null && screenCapture != null;
    }

    /**
     * Waits until the session is not paused; false when stopped meanwhile or interrupted.
     */
    protected boolean waitIfPaused() {
        synchronized (pauseLock) {
            while (status == 2) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return status != 0;
    }

    @Override
    public Mat captureMat() throws InterruptedException {
        return screenCapture.takeFrame();
    }

    @Override
    public AccessibilityNodeInfo getRootNode() {
        return accessibilityService != null ? accessibilityService.getRootInActiveWindow() : null;
    }

    /**
     * Sends the gesture and waits until the device reports it done, or for its length.
     */
    private boolean dispatch(GestureDescription gesture, long length) {
        if (accessibilityService == null || !waitIfPaused()) return false;
        final CountDownLatch done = new CountDownLatch(1);
        boolean sent = accessibilityService.dispatchGesture(gesture, new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                done.countDown();
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                done.countDown();
            }
        }, null);
        if (sent) {
            try {
                done.await(length + 100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return sent;
    }

    @Override
    public void tap(AETask task, int x, int y, int duration) {
        if (task != null && task.feedbackDot != null) {
            FloatingDot dot = task.feedbackDot;
            dot.handler.obtainMessage(0, x - dot.size / 2, y - dot.size / 2).sendToTarget();
        }
        Path path = new Path();
        path.moveTo(x, y);
        int length = Math.max(duration, 1);
        dispatch(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, length)).build(), length);
    }

    @Override
    public void dispatchGesture(ArrayList<FingerPath> ranges) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        long length = 0;
        for (FingerPath range : ranges) {
            Path path = new Path();
            for (int i = 0; i < range.points.size(); i++) {
                org.opencv.core.Point p = (org.opencv.core.Point) range.points.get(i);
                if (i == 0) path.moveTo((float) p.x, (float) p.y);
                else path.lineTo((float) p.x, (float) p.y);
            }
            int duration = Math.max(range.duration, 1);
            builder.addStroke(new GestureDescription.StrokeDescription(path, Math.max(range.start, 0), duration));
            length = Math.max(length, range.start + duration);
        }
        dispatch(builder.build(), length);
    }

    /**
     * Replays a recorded gesture: each step holds the pointers' positions, and the step's duration
     * is the time to the next step. Each pointer becomes one stroke through its positions.
     */
    @Override
    public void performGesture(GestureInfo gesture, boolean wait) {
        Map<Integer, Path> paths = new LinkedHashMap<>();
        Map<Integer, long[]> times = new LinkedHashMap<>();
        long time = 0;
        gesture.startGesture();
        while (gesture.hasNext()) {
            gesture.next();
            List<GestureInfo.PathPoint> points = gesture.getPathList();
            for (GestureInfo.PathPoint p : points) {
                Path path = paths.get(p.pointId);
                if (path == null) {
                    path = new Path();
                    path.moveTo(p.x, p.y);
                    paths.put(p.pointId, path);
                    times.put(p.pointId, new long[]{time, time});
                } else {
                    path.lineTo(p.x, p.y);
                    times.get(p.pointId)[1] = time;
                }
            }
            time += gesture.getDuration();
        }
        if (paths.isEmpty()) return;
        GestureDescription.Builder builder = new GestureDescription.Builder();
        long length = 0;
        for (Map.Entry<Integer, Path> entry : paths.entrySet()) {
            long[] t = times.get(entry.getKey());
            long duration = Math.max(t[1] - t[0], 1);
            builder.addStroke(new GestureDescription.StrokeDescription(entry.getValue(), t[0], duration));
            length = Math.max(length, t[0] + duration);
        }
        dispatch(builder.build(), wait ? length : 0);
    }

    private final Map<Integer, GestureDescription.StrokeDescription> fingers = new HashMap<>();
    private final Map<Integer, float[]> fingerPoints = new HashMap<>();

    @Override
    public void touchMove(int x, int y, int pointer, int duration) {
        Path path = new Path();
        float[] last = fingerPoints.get(pointer);
        GestureDescription.StrokeDescription previous = fingers.get(pointer);
        if (previous == null) {
            path.moveTo(x, y);
        } else {
            path.moveTo(last[0], last[1]);
            path.lineTo(x, y);
        }
        int length = Math.max(duration, 1);
        GestureDescription.StrokeDescription stroke = previous == null
                ? new GestureDescription.StrokeDescription(path, 0, length, true)
                : previous.continueStroke(path, 0, length, true);
        fingers.put(pointer, stroke);
        fingerPoints.put(pointer, new float[]{x, y});
        dispatch(new GestureDescription.Builder().addStroke(stroke).build(), length);
    }

    @Override
    public void touchUp(int pointer) {
        GestureDescription.StrokeDescription previous = fingers.remove(pointer);
        float[] last = fingerPoints.remove(pointer);
        if (previous == null) return;
        Path path = new Path();
        path.moveTo(last[0], last[1]);
        dispatch(new GestureDescription.Builder().addStroke(previous.continueStroke(path, 0, 1, false)).build(), 1);
    }

    @Override
    public void setPoints(final ArrayList<org.opencv.core.Point> points, final ArrayList<android.util.Pair> offsets) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < points.size(); i++) {
                org.opencv.core.Point p = points.get(i);
                android.util.Pair offset = i < offsets.size() ? offsets.get(i) : null;
                double dx = offset != null ? ((Number) offset.first).doubleValue() : 0;
                double dy = offset != null ? ((Number) offset.second).doubleValue() : 0;
                FloatingDot dot = new FloatingDot(context);
                dot.handler.obtainMessage(0, (int) (p.x + dx) - dot.size / 2, (int) (p.y + dy) - dot.size / 2).sendToTarget();
            }
        });
    }

    @Override
    public JSONArray listPackages() {
        return AppUtils.getLaunchableApps(context);
    }

    @Override
    public boolean pressKey(int action) {
        return accessibilityService != null && waitIfPaused() && accessibilityService.performGlobalAction(action);
    }

    /**
     * With input type 2 the text goes through the app's own input method (which must be the current
     * one), else it is set on the focused field through the accessibility service.
     */
    @Override
    public void inputText(String text, boolean clear) {
        if (inputType == 2 && EditorIME.instanceContext instanceof InputMethodService) {
            InputConnection connection = ((InputMethodService) EditorIME.instanceContext).getCurrentInputConnection();
            if (connection != null && waitIfPaused()) {
                if (clear) {
                    connection.performContextMenuAction(android.R.id.selectAll);
                }
                connection.commitText(text, 1);
                return;
            }
        }
        AccessibilityNodeInfo focused = findInputFocus(getRootNode());
        if (focused != null) {
            setNodeText(text, clear, focused);
        }
    }

    /**
     * The focused editable node of the tree under node, or null.
     */
    private static AccessibilityNodeInfo findInputFocus(AccessibilityNodeInfo node) {
        if (node == null) return null;
        if (node.isFocused() && node.isEditable()) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findInputFocus(node.getChild(i));
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void inputToNode(String text, boolean clear, AccessibilityNodeInfo node) {
        setNodeText(text, clear, node);
    }

    /**
     * Without clear, the text is added after what the field holds.
     */
    @Override
    public void setNodeText(String text, boolean clear, AccessibilityNodeInfo node) {
        if (!waitIfPaused()) return;
        CharSequence old = node.getText();
        String value = clear || old == null ? text : old + text;
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, value);
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }

    @Override
    public void startIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean canLaunchApp(String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        startIntent(intent);
        return true;
    }

    @Override
    public void launchApp(String label) {
        AppUtils.launchAppByLabel(context, label);
    }

    @Override
    public void installApk(String path) {
        AppUtils.installApk(context, path);
    }

    @Override
    public void sendIntent(String action, String data, String type) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setDataAndType(Uri.parse(data), type);
        }
        startIntent(intent);
    }

    @Override
    public void setClip(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @Override
    public String getClip() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText().toString();
    }

    @Override
    public void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> ImageUtils.showToast(context, message));
    }

    @Override
    public void showToastAt(final String message, final int x, final int y) {
        new Handler(Looper.getMainLooper()).post(() -> ImageUtils.showToastAt(context, new Point(x, y), message));
    }

    @Override
    public void wakeUp() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "alrolin:wakeup");
        wakeLock.acquire(10000);
    }

    @Override
    public boolean isScreenOn() {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    @Override
    public boolean isCharging() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public int getBatteryLevel() {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}

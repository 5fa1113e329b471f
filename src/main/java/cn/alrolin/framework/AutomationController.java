package cn.alrolin.framework;

import android.content.Intent;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * The device as a task sees it: the screen's frames and node tree in, gestures, text, keys and
 * app launches out. AccessibilityDevice is the in-app one (screen capture and accessibility service).
 */
public interface AutomationController {
    Mat captureMat() throws InterruptedException;
    void performGesture(GestureInfo gesture, boolean wait);
    void setNodeText(String text, boolean clear, AccessibilityNodeInfo node);
    void startIntent(Intent intent);
    void tap(AETask task, int x, int y, int duration);
    void setClip(String text);
    String getClip();
    int getStatus();
    void start();
    void pause();
    void resume();
    void stop();
    AccessibilityNodeInfo getRootNode();
    boolean isReady();
    /**
     * Each range is one finger: its points, its start (ms after the gesture starts) and its
     * duration (ms).
     */
    void dispatchGesture(ArrayList<FingerPath> ranges);
    /**
     * Types into the focused input field, replacing its text when clear is set.
     */
    void inputText(String text, boolean clear);
    void inputToNode(String text, boolean clear, AccessibilityNodeInfo node);
    /**
     * One of AccessibilityService's GLOBAL_ACTION_* keys (back, home, recents...).
     */
    boolean pressKey(int action);
    /**
     * Launches the app with this package name; false when there is none.
     */
    boolean canLaunchApp(String packageName);
    /**
     * Launches the app whose label is this name.
     */
    void launchApp(String label);
    void installApk(String path);
    void sendIntent(String action, String data, String type);
    /**
     * Moves one finger (pointer) to (x, y) over duration ms, putting it down first if it is up;
     * the finger stays down until touchUp.
     */
    void touchMove(int x, int y, int pointer, int duration);
    void touchUp(int pointer);
    /**
     * Shows each point, moved by its offset (x, y), on the screen for a moment.
     */
    void setPoints(ArrayList<Point> points, ArrayList<Pair> offsets);
    /**
     * The apps that can be launched, as ListPackageFunction gives them to scripts.
     */
    JSONArray listPackages();
    void showToast(String message);
    void showToastAt(String message, int x, int y);
    void wakeUp();
    boolean isScreenOn();
    boolean isCharging();
    int getBatteryLevel();
}

package cn.alrolin.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.alrolin.framework.base.TaskStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.opencv.core.Mat;
import org.opencv.core.Point;

public interface AutomationController {
    void clearTasks();
    boolean contains(String str);
    Mat captureMat() throws InterruptedException;
    boolean isPlaying();
    void runTask(AETask aETask, TaskStep taskStep, String str);
    Map matchTemplate(AETask aETask, TaskStep taskStep, String str, HashMap hashMap, Bitmap bitmap);
    void performGesture(GestureInfo gestureInfo, boolean z);
    void putValue(String str, String str2, String str3);
    void runScript(AETask aETask, String str);
    void saveScript(String str);
    void setDelay(int i);
    void setNodeText(String str, boolean z, AccessibilityNodeInfo accessibilityNodeInfo);
    void startIntent(Intent intent);
    void swipe(float f, float f2, int i, int i2);
    void tap(AETask aETask, int i, int i2, int i3);
    void launch(String str);
    void openApp(String str);
    void saveCapture(TaskStep taskStep, File file);
    void longPress(String str, int i, int i2);
    void setClip(String str);
    void sendText(String str);
    void matchPoints(List<Point> list, List<Point> list2, double d);
    String getClip();
    void drawPoints(List<Point> list, List<Pair<Double, Double>> list2);
    void setSpeed(int i);
    int getStatus();
    void pause();
    void resume();
    void reset();
    void stop();
    void setSteps(ArrayList arrayList);
    AccessibilityNodeInfo getRootNode();
    void toggle(String str, boolean z);
    void moveTo(int i, float f, float f2);
    boolean isReady();
    JSONArray getRecordedSteps();
}

package cn.alrolin.ltlibrary.ncnn;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for the ncnn YOLOv4 detector, a native (JNI) library built for Android only that no
 * served package runs here. It loads no model and detects nothing: detect() always returns no
 * boxes, so detection conditions and label searches never match.
 */
public final class YOLOv4 {
    /** True when both model files exist; nothing is loaded from them. */
    public static boolean init(String paramPath, String binPath) {
        return new File(paramPath).isFile() && new File(binPath).isFile();
    }

    public static Box[] detect(Bitmap bitmap, float scoreThreshold, float nmsThreshold) {
        return new Box[0];
    }

    public static void uninit() {
    }
}

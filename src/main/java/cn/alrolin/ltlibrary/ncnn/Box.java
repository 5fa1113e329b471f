package cn.alrolin.ltlibrary.ncnn;

import android.graphics.Rect;

/**
 * One detection of YOLOv4: the label's index in the model's class list, its score and where it is
 * on the image.
 */
public final class Box {
    private final Rect rect;
    private final int label;
    private final float score;

    public Box(Rect rect, int label, float score) {
        this.rect = rect;
        this.label = label;
        this.score = score;
    }

    public Rect getRect() {
        return rect;
    }

    public int getLabel() {
        return label;
    }

    public float getScore() {
        return score;
    }
}

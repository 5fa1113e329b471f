package cn.alrolin.framework;

import android.util.Pair;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * The result of matching one template in one search rect: the best score with its place
 * and size in frame coordinates, and the score map for finding further matches.
 */
public final class TemplateMatch {
    public Mat image;
    public float score;
    public int x;
    public int y;
    public int width;
    public int height;
    public Rect region;
    public List<Rect> candidates;
    public List<Pair<Rect, Double>> matches;
}

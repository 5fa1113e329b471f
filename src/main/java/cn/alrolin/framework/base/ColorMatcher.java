/*
 * Counts or locates the pixels in an OpenCV image region whose colour lies within a per-channel
 * band around a target ARGB colour, with tolerance setting the band width. countColorPixels keeps
 * counts per region in countCache and drops the whole cache when a different image hash arrives,
 * so callers must pass a hash that changes whenever the image content does. findFirstColorPoint
 * builds the same band but caches nothing.
 */
package cn.alrolin.framework.base;

import android.graphics.Color;

import util.ImageUtils;

import java.util.HashMap;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

public final class ColorMatcher {

    public String id;
    public String name;
    public int color;
    public double tolerance;
    public int cachedImageHash = -1;
    /**
     * Counts keyed by region, valid only for the image whose hash is cachedImageHash; OpenCV Rect
     * keys compare by position and size.
     */
    public final HashMap<Rect, Integer> countCache = new HashMap<>();

    public ColorMatcher() {
    }

    public final int countColorPixels(int imgHash, Mat img, Rect roi) {
        if (imgHash != this.cachedImageHash) {
            this.countCache.clear();
        }

        // Return the cached count for this region of the same image
        if (countCache.containsKey(roi)) {
            return countCache.get(roi);
        }

        // The null check comes after the lookup because HashMap accepts a null key; -1 marks a
        // missing region or a failed crop and is never cached.
        if (roi == null) return -1;
        Mat crop = ImageUtils.cropRegion(img, roi, new Rect());

        if (crop == null) return -1;
        // Per-channel allowed deviation; a tolerance of 1 means an exact match
        double range = 255 * (1 - this.tolerance);
        int b = Color.blue(this.color);
        int g = Color.green(this.color);
        int r = Color.red(this.color);

        double lowB = b;
        if (lowB - range < 0) {
            lowB = 0;
        } else {
            lowB -= range;
        }
        double lowG = g;
        if (lowG - range < 0) {
            lowG = 0;
        } else {
            lowG -= range;
        }
        double lowR = r;
        if (lowR - range < 0) {
            lowR = 0;
        } else {
            lowR -= range;
        }

        double highB = b;
        if (highB + range > 255) {
            highB = 255;
        } else {
            highB += range;
        }
        double highG = g;
        if (highG + range > 255) {
            highG = 255;
        } else {
            highG += range;
        }
        double highR = r;
        if (highR + range > 255) {
            highR = 255;
        } else {
            highR += range;
        }

        // Bounds are ordered blue, green, red, so the first image channel is compared with the
        // target's blue.
        Scalar lower = new Scalar(lowB, lowG, lowR);
        Scalar upper = new Scalar(highB, highG, highR);
        Mat mask = new Mat();
        Core.inRange(crop, lower, upper, mask);

        int count = Core.countNonZero(mask);
        mask.release();
        crop.release();

        // The hash is recorded only after a successful count, so a failed call after a hash change
        // leaves the old hash and the next call clears the cache again.
        this.countCache.put(roi, count);
        this.cachedImageHash = imgHash;
        return count;
    }

    public final Point findFirstColorPoint(Mat src, Rect roi) {
        Rect newRoi = new Rect();

        Mat roiImage = ImageUtils.cropRegion(src, roi, newRoi);
        if (roiImage == null) return null;

        Mat binary = new Mat();

        double range = 255 * (1 - tolerance);
        int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);

        double lowB = b - range < 0 ? 0 : b - range;
        double lowG = g - range < 0 ? 0 : g - range;
        double lowR = r - range < 0 ? 0 : r - range;

        double highB = b + range > 255 ? 255 : b + range;
        double highG = g + range > 255 ? 255 : g + range;
        double highR = r + range > 255 ? 255 : r + range;

        Scalar lowerScalar = new Scalar(lowB, lowG, lowR);
        Scalar upperScalar = new Scalar(highB, highG, highR);

        Core.inRange(roiImage, lowerScalar, upperScalar, binary);

        MatOfPoint nonZeroPoints = null;
        Mat nonZero = new Mat();
        // findNonZero scans row by row, so the first point is the topmost match, leftmost within
        // its row.
        Core.findNonZero(binary, nonZero);

        if (nonZero.rows() != 0 && nonZero.cols() != 0) {
            nonZeroPoints = new MatOfPoint(nonZero);
        }

        binary.release();
        nonZero.release();
        roiImage.release();

        if (nonZeroPoints == null) {
            return null;
        }

        Point[] pts = nonZeroPoints.toArray();
        nonZeroPoints.release();

        if (pts == null || pts.length == 0) {
            return null;
        }

        // Translate from cropped-region coordinates back to the source image
        Point first = pts[0];
        first.x += newRoi.x;
        first.y += newRoi.y;
        return first;
    }
}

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
    /**
     * -1 means no image has been counted yet.
     */
    public int cacheKey = -1;
    public final HashMap<Rect, Integer> cache2 = new HashMap<>();

    public ColorMatcher() {
        new HashMap<>();
    }

    public final int countColorPixels(int imgHash, Mat img, Rect roi) {
        // Counts are cached for one image only; callers must pass a hash that changes whenever the
        // image does, or stale counts come back.
        if (imgHash != this.cacheKey) {
            this.cache2.clear();
        }

        Rect copyRoi = roi;

        // Return the cached count for this region of the same image
        if (cache2.containsKey(copyRoi)) {
            return cache2.get(copyRoi);
        }

        // A null region is never cached, because this return comes before the put.
        if (copyRoi == null) return -1;
        Mat row = ImageUtils.cropRegion(img, copyRoi, new Rect());

        if (row == null) return -1;
        // Per-channel allowed deviation; a tolerance of 1 means an exact match
        double range = 255 * (1 - this.tolerance);
        int b = Color.blue(this.color);
        int g = Color.green(this.color);
        int r = Color.red(this.color);

        // Each bound is clamped to 0..255.
        double d6 = (double) b;
        if (d6 - range < 0) {
            d6 = 0;
        } else {
            d6 -= range;
        }
        double d7 = (double) g;
        if (d7 - range < 0) {
            d7 = 0;
        } else {
            d7 -= range;
        }
        double d8 = (double) r;
        if (d8 - range < 0) {
            d8 = 0;
        } else {
            d8 -= range;
        }

        double d9 = (double) b;
        if (d9 + range > 255) {
            d9 = 255;
        } else {
            d9 += range;
        }
        double d10 = (double) g;
        if (d10 + range > 255) {
            d10 = 255;
        } else {
            d10 += range;
        }
        double d11 = (double) r;
        if (d11 + range > 255) {
            d11 = 255;
        } else {
            d11 += range;
        }

        // Bounds are in blue, green, red order, so the image channels must be BGR.
        Scalar lower = new Scalar(d6, d7, d8);
        Scalar upper = new Scalar(d9, d10, d11);
        Mat mask = new Mat();
        Core.inRange(row, lower, upper, mask);

        int count = Core.countNonZero(mask);
        mask.release();
        row.release();

        // The key is updated only after a successful count, so failed crops leave the cache
        // untouched.
        this.cache2.put(copyRoi, count);
        this.cacheKey = imgHash;
        return count;
    }

    public final Point findFirstColorPoint(Mat src, Rect roi) {
        Rect newRoi = new Rect();

        // newRoi is passed to cropRegion, and its origin is added to the result at the end.
        Mat roiImage = ImageUtils.cropRegion(src, roi, newRoi);
        if (roiImage == null) return null;

        Mat binary = new Mat();

        double range = 255 * (1 - tolerance);
        int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);

        double lowB = (double)b - range < 0 ? 0 : (double)b - range;
        double lowG = (double)g - range < 0 ? 0 : (double)g - range;
        double lowR = (double)r - range < 0 ? 0 : (double)r - range;

        double highB = (double)b + range > 255 ? 255 : (double)b + range;
        double highG = (double)g + range > 255 ? 255 : (double)g + range;
        double highR = (double)r + range > 255 ? 255 : (double)r + range;

        Scalar lowerScalar = new Scalar(lowB, lowG, lowR);
        Scalar upperScalar = new Scalar(highB, highG, highR);

        Core.inRange(roiImage, lowerScalar, upperScalar, binary);

        MatOfPoint nonZeroPoints = null;
        Mat nonZero = new Mat();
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

        // findNonZero lists points in row-major scan order, so the first is the topmost match,
        // then the leftmost.
        Point[] pts = nonZeroPoints.toArray();
        nonZeroPoints.release();

        if (pts == null || pts.length == 0) {
            return null;
        }

        // Translate from cropped-region coordinates back to the source image
        Point first = pts[0];
        first.x += (double)newRoi.x;
        first.y += (double)newRoi.y;
        return first;
    }
}

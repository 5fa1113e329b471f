/*
 * Finds a template image inside the task's current screen frame using OpenCV normalized
 * correlation. loadTemplate reads the image from the task directory, rescales it and region when
 * the screen differs from the one it was recorded on, and converts it by colorMode; extractRoi
 * gives each screen crop the same conversion so both sides compare alike. findInternal scores
 * candidate rectangles at most once per task loop and caches each score map in a TemplateMatch.
 * collectCandidates and collectScoredMatches then pull repeated peaks out of that cached map.
 * buildSearchRect and findInternal load the template lazily, so region is read only after any
 * rescaling.
 */
package cn.alrolin.framework.base;

import android.graphics.Color;
import android.util.Pair;

import cn.alrolin.editor.ScreenInfo;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.TemplateMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public final class ImageMatcher {
    public String id;
    public final boolean enabled = true;
    public String name;

    public ScreenInfo sourceSize;
    public int orientation;
    public String fileName;
    /**
     * Template position on the source screen; loadTemplate replaces it with scaled bounds when the
     * screen differs.
     */
    public Rect region;
    public int colorMode;
    public int kernel;
    public int tintColor;
    public float tintAlpha;
    public int scaleMode;
    /**
     * Minimum correlation score for a hit, compared with TM_CCOEFF_NORMED values, which fall
     * between -1 and 1.
     */
    public float threshold;

    public boolean singleChannel = false;
    /**
     * Stays null until loadTemplate succeeds, so a null value is what makes the next lookup load
     * it.
     */
    public Mat template;
    /**
     * Holds the TemplateMatch for each requested Rect, or null when that area was too small for
     * the template; it is emptied whenever the task's loopCount changes.
     */
    public HashMap cache;
    /**
     * Starts at -1 so the first findInternal call always sets up a fresh cache.
     */
    public int lastLoopCount = -1;

    /**
     * searchMargin is the margin: -1 searches the whole frame, otherwise region grows by that
     * margin on each side. Returns null when the template cannot load or no region is set.
     */
    public final Rect buildSearchRect(AETask task) {
        int searchSpan = task.searchMargin;

        if (template == null) {
            // Loading first matters: loadTemplate may rescale region, which is read just below.
            if (!loadTemplate(task)) return null;
        }

        Rect searchRect = null;
        if (searchSpan == -1) {
            searchRect = new Rect(0, 0, task.getFrame().width(), task.getFrame().height());
        } else {
            Rect region = this.region;
            if (region == null) return null;

            // Example: region (100, 200, 50x40) with margin 10 gives (90, 190, 70x60); the result
            // is not clipped here, since extractRoi clips later.
            searchRect = new Rect(
                    region.x - searchSpan,
                    region.y - searchSpan,
                    region.width + searchSpan * 2,
                    region.height + searchSpan * 2
            );
        }
        return searchRect;
    }

    public final boolean loadTemplate(AETask task) {
        if (fileName == null) return false;
        String path = new File(task.taskDir, fileName).getAbsolutePath();
        Mat tpl = Imgcodecs.imread(path);

        boolean ok = false;

        if (!tpl.empty()) {
            ok = true;

            // rescale the template and its region when the screen differs from the one it was captured on
            if (!this.sourceSize.equals(task.screenInfo)) {
                Mat newTpl = new Mat();
                if (scaleMode == 1) {
                    int srcW = this.sourceSize.width;
                    int srcH = this.sourceSize.height;
                    // Orientation 1 maps the long screen side to width, 2 maps it to height, and
                    // any other value uses the short side for both.
                    int dstW = this.orientation == 1 ? Math.max(task.screenInfo.width,task.screenInfo.height) : Math.min(task.screenInfo.width,task.screenInfo.height);
                    int dstH = this.orientation == 2 ? Math.max(task.screenInfo.width,task.screenInfo.height) : Math.min(task.screenInfo.width,task.screenInfo.height);
                    float widthRatio = (float) (dstW * 1.0 / srcW);
                    float heightRatio = (float) (dstH * 1.0 / srcH);
                    // One ratio scales both template sides, so its aspect is kept. Example: source
                    // 1080x1920, orientation 2, target 720x1280 gives widthRatio 0.667, a 90x60
                    // template becomes 60x40, and region x 300 becomes 200.
                    float targetRatio = this.orientation == 2 ? widthRatio : heightRatio;
                    Size dstSize = new Size(tpl.width() * targetRatio, tpl.height() * targetRatio);

                    // The new region takes the scaled template's size, not the old region's size
                    // scaled.
                    Rect newRegion = new Rect();
                    newRegion.width = (int) Math.round(dstSize.width);
                    newRegion.height = (int) Math.round(dstSize.height);
                    newRegion.x = (int) Math.round(this.region.x * widthRatio);
                    newRegion.y = (int) Math.round(this.region.y * heightRatio);
                    this.region =  newRegion;

                    // Cubic interpolation is used when enlarging and area averaging when
                    // shrinking.
                    Imgproc.resize(tpl, newTpl, dstSize, 0, 0, targetRatio > 1 ? Imgproc.INTER_CUBIC : Imgproc.INTER_AREA);
                } else {
                    int srcDpi = this.sourceSize.density;
                    int dstDpi = task.screenInfo.density;
                    float srcRatio = (float) (srcDpi * 1.0 / 160);
                    float dstRatio = (float) (dstDpi * 1.0 / 160);

                    // Density scaling: source 480 dpi (3.0) to target 320 dpi (2.0) gives ratio
                    // 0.667. Here the coordinates are truncated rather than rounded.
                    float ratio = dstRatio / srcRatio;
                    Size dstSize = new Size(tpl.width() * ratio, tpl.height() * ratio);

                    Rect newRegion = new Rect();
                    newRegion.width = (int) dstSize.width;
                    newRegion.height = (int) dstSize.height;
                    newRegion.x = (int) (this.region.x * ratio);
                    newRegion.y = (int) (this.region.y * ratio);
                    this.region =  newRegion;

                    Imgproc.resize(tpl, newTpl, dstSize, 0, 0, ratio > 1 ? Imgproc.INTER_CUBIC : Imgproc.INTER_AREA);
                }

                tpl.release();
                tpl = newTpl;
            }


            // A one-channel image is kept as is whatever colorMode says, and singleChannel tells
            // extractRoi which gray conversion to use on the crops.
            if (tpl.channels() == 1) {
                this.template = tpl.clone();
                this.singleChannel = true;
            } else {
                switch (this.colorMode) {
                    case 1://none
                        this.template = tpl.clone();
                        break;
                    case 2:
                        Mat converted = new Mat();
                        Imgproc.cvtColor(tpl, converted, Imgproc.COLOR_BGR2HLS);
                        this.template = converted;
                        break;
                    case 3://阀值
                        Mat thTpl = new Mat();
                        Imgproc.cvtColor(tpl, thTpl, Imgproc.COLOR_BGR2GRAY);
                        this.template = new Mat();
                        // kernel serves as the gray cutoff: pixels above it become 255 and all
                        // others 0.
                        Imgproc.threshold(thTpl, this.template, this.kernel, 255, Imgproc.THRESH_BINARY);
                        thTpl.release();
                        break;
                    case 4://淡色
                        this.template = tintMask(tpl, this.tintColor, this.tintAlpha);
                        break;
                }
            }

        }
        // Each branch above stores its own Mat in template, so the loaded or resized image is
        // always released here.
        tpl.release();
        return ok;
    }

    /**
     * Returns one TemplateMatch per candidate that could be scored, in candidate order. Without
     * findAll it stops at the first match reaching threshold, so the list may end with that hit
     * after misses below threshold. Candidates too small for the template are left out.
     */
    public final List<TemplateMatch> findInternal(AETask task, List<Rect> candidates, boolean findAll) {

        if (template == null) {
            if (!loadTemplate(task)) return Collections.emptyList();
        }

        if (enabled == false) {
            return Collections.emptyList();
        }

        List<TemplateMatch> results = new ArrayList<>();

        // cached results are only valid within one loop of the task
        if (lastLoopCount != task.loopCount) {
            lastLoopCount = task.loopCount;
            if (cache != null) {
                for (Object o : cache.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    TemplateMatch match = (TemplateMatch) entry.getValue();
                    // Each cached score map is native memory and must be released before the cache
                    // is dropped.
                    if (match != null && match.image != null) {
                        match.image.release();
                    }
                }
                cache.clear();
            }
            cache = new HashMap();
        }

        for (Rect candidate : candidates) {

            TemplateMatch match = null;
            if (cache.containsKey(candidate) == false) {

                Mat screen = task.getFrame();
                // extractRoi clips candidate in place, so match.region holds the clipped
                // bounds and the cache is keyed by a copy of the bounds asked for.
                Rect key = candidate.clone();
                Mat roi = extractRoi(screen, candidate);


                // matchTemplate needs the search area to be at least as large as the template.
                // Smaller areas are cached as null so they are skipped for the rest of the loop.
                if (roi == null || roi.width() < template.width() || roi.height() < template.height()) {
                    cache.put(key, match);

                    if (roi != null) {
                        roi.release();
                    }

                } else {
                    Mat matchResult = new Mat();
                    // matchResult is kept as match.image; collectCandidates and
                    // collectScoredMatches later read it and zero parts of it.
                    Imgproc.matchTemplate(roi, template, matchResult, Imgproc.TM_CCOEFF_NORMED);
                    roi.release();
                    Core.MinMaxLocResult minMaxLocResult = Core.minMaxLoc(matchResult);

                    match = new TemplateMatch();
                    // Negative correlations are clamped to 0. The peak position is offset by the
                    // clipped candidate origin, which gives screen coordinates.
                    match.score = (float) (minMaxLocResult.maxVal > 0 ? minMaxLocResult.maxVal : 0);
                    match.x = (int) minMaxLocResult.maxLoc.x + candidate.x;
                    match.y = (int) minMaxLocResult.maxLoc.y + candidate.y;
                    match.region = candidate;
                    match.width = template.width();
                    match.height = template.height();
                    match.image = matchResult;

                    cache.put(key, match);
                }
            } else {
                // The lookup uses the candidate as passed, which equals the copy stored as the key
                // when the same bounds are asked for again.
                match = (TemplateMatch) cache.get(candidate);
            }

            if (match == null) continue;

            results.add(match);


            if (findAll == false && match.score >= this.threshold) {
                break;
            }

        }

        return results;

    }

    /**
     * Zeroes a window reaching region.width and region.height on each side of (region.x,
     * region.y), clamped to the image, using float rows to suit a matchTemplate score map.
     * Example: a peak at (30, 20) with a 10x8 template clears columns 20–39 and rows 12–27.
     */
    public static void clearRegion(Mat image, Rect region) {
        int startX = region.x - region.width;
        int stopX = region.x + region.width;
        int startY = region.y - region.height;
        int stopY = region.y + region.height;

        if (startX < 0) startX = 0;
        if (startY < 0) startY = 0;
        if (stopX > image.cols() - 1) stopX = image.cols();
        if (stopY > image.rows()) stopY = image.rows();

        float[] buf = new float[stopX - startX];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        for (int y = startY; y < stopY; y++) {
            image.put(y, startX, buf);
        }
    }

    /**
     * Builds a one-channel mask that is 255 where every channel of a BGR pixel lies within the
     * offset of targetColor. Example: threshold 0.9 gives offset 25.5, so for red 200 the R range
     * is 174.5–225.5. Bounds are clamped to 0–255, and a higher threshold narrows the range.
     */
    public static Mat tintMask(Mat src, int targetColor, float threshold) {
        Mat mask = new Mat();

        double offset = (1 - threshold) * 255;

        int r = Color.red(targetColor);
        int g = Color.green(targetColor);
        int b = Color.blue(targetColor);

        double low0 = b - offset < 0 ? 0 : b - offset;
        double low1 = g - offset < 0 ? 0 : g - offset;
        double low2 = r - offset < 0 ? 0 : r - offset;

        double high0 = b + offset > 255 ? 255 : b + offset;
        double high1 = g + offset > 255 ? 255 : g + offset;
        double high2 = r + offset > 255 ? 255 : r + offset;

        Scalar scaLow = new Scalar(low0, low1, low2);
        Scalar scaHigh = new Scalar(high0, high1, high2);

        Core.inRange(src, scaLow, scaHigh, mask);

        return mask;
    }

    /**
     * Converts BGR to gray, then sets pixels above threshold to 255 and the rest to 0.
     */
    public static Mat thresholdMask(Mat src, int threshold) {
        Mat dst = new Mat();
        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.threshold(gray, dst, threshold, 255, Imgproc.THRESH_BINARY);
        gray.release();
        return dst;
    }

    /**
     * Repeatedly takes the best remaining peak in state.image, records a template-sized box in
     * screen coordinates, and zeroes the area around the peak so the next pass finds a different
     * spot. It stops once the best value is below threshold. The image is changed as it goes, so
     * the list is stored on state and returned on later calls.
     */
    public final List<Rect> collectCandidates(TemplateMatch state) {

        if (state.candidates != null) {
            return state.candidates;
        }

        Rect searchRect = state.region;
        Mat result = state.image;


        ArrayList<Rect> regionCollection = new ArrayList<>();

        while (true) {
            Core.MinMaxLocResult maxLocResult = Core.minMaxLoc(result);
            if (maxLocResult.maxVal < this.threshold) break;

            Rect region = new Rect();
            Point maxLoc = maxLocResult.maxLoc;
            region.x = (int) maxLoc.x + searchRect.x;
            region.y = (int) maxLoc.y + searchRect.y;
            region.width = template.width();
            region.height = template.height();

            regionCollection.add(region);

            // A score map one pixel wide or high allows only one position along that axis, so the
            // loop stops after the first hit.
            if (result.width() == 1 || result.height() == 1) break;

            clearRegion(result, new Rect(maxLocResult.maxLoc, this.template.size()));
        }
        state.candidates = regionCollection;
        return regionCollection;
    }


    /**
     * Works like collectCandidates but also keeps each peak's score. It zeroes the same
     * state.image and stores its list in state.matches.
     */
    public final List<Pair<Rect, Double>> collectScoredMatches(TemplateMatch state) {

        if (state.matches != null) {
            return state.matches;
        }

        Rect searchRect = state.region;
        Mat result = state.image;

        ArrayList<Pair<Rect, Double>> regionCollection = new ArrayList<>();

        while (true) {
            Core.MinMaxLocResult maxLocResult = Core.minMaxLoc(result);
            if (maxLocResult.maxVal < this.threshold) break;

            Rect region = new Rect();
            Point maxLoc = maxLocResult.maxLoc;
            region.x = (int) maxLoc.x + searchRect.x;
            region.y = (int) maxLoc.y + searchRect.y;
            region.width = template.width();
            region.height = template.height();

            Pair<Rect, Double> pair = new Pair<Rect, Double>(region, maxLocResult.maxVal);
            regionCollection.add(pair);

            if (result.width() == 1 || result.height() == 1) break;

            clearRegion(result, new Rect(maxLocResult.maxLoc, this.template.size()));
        }

        state.matches = regionCollection;
        return regionCollection;
    }

    /**
     * Clips region in place to the screen and converts the crop by colorMode. Returns null for a
     * null region, a region starting past the right or bottom edge or ending at or before the
     * left or top edge, or a colorMode outside 1–4.
     * Example: x -10, width 60 becomes x 0, width 50.
     */
    public final Mat extractRoi(Mat screen, Rect region) {
        Mat crop = null;
        Mat roi = null;

        if (region == null) {
            return null;
        }
        if (region.x >= screen.width()
                || region.y >= screen.height()
                || region.x + region.width <= 0 || region.y + region.height <= 0) {
            return null;
        }
        if (region.x <= 0) {
            region.width -= Math.abs(region.x);
            region.x = 0;
        }
        if (region.y <= 0) {
            region.height -= Math.abs(region.y);
            region.y = 0;
        }
        // Example: screen width 720, x 700 and width 50 give width 20.
        if (region.x + region.width >= screen.width()) {
            region.width = screen.width() - region.x;
        }
        if (region.y + region.height >= screen.height()) {
            region.height = screen.height() - region.y;
        }

        // This constructor makes a view that shares pixels with screen. Each colorMode branch
        // copies or converts it, so releasing crop afterwards leaves the frame intact.
        crop = new Mat(screen, region);

        switch (this.colorMode) {
            case 1://none
                roi = crop.clone();
                break;
            case 2:
                roi = new Mat();
                Imgproc.cvtColor(crop, roi, Imgproc.COLOR_BGR2HLS);
                break;
            case 3://阀值
                Mat thTpl = new Mat();
                roi = new Mat();
                Imgproc.cvtColor(crop, thTpl, singleChannel ? Imgproc.COLOR_RGB2GRAY : Imgproc.COLOR_BGR2GRAY);
                Imgproc.threshold(thTpl, roi, this.kernel, 255, Imgproc.THRESH_BINARY);
                thTpl.release();
                break;
            case 4://淡色
                roi = tintMask(crop, this.tintColor, this.tintAlpha);
                break;
        }

        crop.release();

        return roi;
    }

}

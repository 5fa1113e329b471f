package cn.alrolin.framework;

import androidx.annotation.Nullable;

import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;

import com.benjaminwan.ocrlibrary.OcrEngine;

import java.util.HashMap;
import java.util.Objects;

import com.benjaminwan.ocrlibrary.OcrResult;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Runs OCR on one region of the current task frame and caches the result per loop, so identical
 * params within one loop reuse the first result.
 */
public final class RegionOcrDetector {
    public final HashMap<RegionOcrParams, OcrResult> cache = new HashMap<>();
    public int lastLoopCount = -1;

    public final OcrResult detectRegion(AETask task, RegionOcrParams params) {
        // The cache holds results for a single loopCount only, and a new loop value drops every
        // entry. lastLoopCount advances only after a successful detection.
        if (task.loopCount != lastLoopCount) cache.clear();

        if (cache.containsKey(params)) return cache.get(params);

        Mat frame = task.getFrame();
        Mat preprocessedImage = null;

        AEVariable variable = params.variable;
        if (variable != null) {
            Rect firstRect = variable.getFirstRect();
            // 先将rect裁剪到画面范围内
            if (firstRect != null && firstRect.x < frame.width() && firstRect.y < frame.height()
                    && firstRect.x + firstRect.width > 0 && firstRect.y + firstRect.height > 0) {
                // Example for a 1080x1920 frame: x=-20, width=100 becomes x=0, width=80, and
                // x=1000, width=200 becomes width=80. The rect is changed in place. Rects starting
                // at or past the right or bottom edge, or ending at or before the left or top
                // edge, are skipped.
                if (firstRect.x <= 0) {
                    firstRect.width -= Math.abs(firstRect.x);
                    firstRect.x = 0;
                }
                if (firstRect.y <= 0) {
                    firstRect.height -= Math.abs(firstRect.y);
                    firstRect.y = 0;
                }
                if ((firstRect.x + firstRect.width) >= frame.width())
                    firstRect.width = frame.width() - firstRect.x;
                if ((firstRect.y + firstRect.height) >= frame.height())
                    firstRect.height = frame.height() - firstRect.y;

                Mat roi = new Mat(frame, firstRect);
                if (params.preprocess) {
                    // Only modes 3 and 4 produce an image. Any other mode leaves preprocessedImage
                    // null and the method returns null.
                    switch (params.preprocessMode) {
                        case 3:
                            preprocessedImage = ImageMatcher.thresholdMask(roi, params.threshold);
                            break;
                        case 4:
                            preprocessedImage = ImageMatcher.tintMask(roi, params.filterColor, (float) params.filterSim);
                            break;
                    }
                } else {
                    // The clone gives the OCR input its own pixels, so roi can be released below.
                    preprocessedImage = roi.clone();
                }

                roi.release();
            }
        }

        // A null result (no variable, no rect, rect off-frame, unsupported mode) is returned
        // without being cached.
        if (preprocessedImage == null) return null;

        OcrResult detected = OcrEngine.getInstance().detect(preprocessedImage);
        preprocessedImage.release();

        cache.put(params, detected);
        lastLoopCount = task.loopCount;

        return detected;
    }

    public static final class RegionOcrParams {
        public AEVariable variable;
        public boolean preprocess = false;
        public int preprocessMode = 3;

        public int threshold;
        public int filterColor;
        public double filterSim;

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null || RegionOcrParams.class != obj.getClass()) return false;
            RegionOcrParams other = (RegionOcrParams) obj;
            return preprocess == other.preprocess && preprocessMode == other.preprocessMode
                    && threshold == other.threshold && filterColor == other.filterColor
                    && Double.compare(filterSim, other.filterSim) == 0
                    && Objects.equals(variable != null ? variable.getValue() : "",
                            other.variable != null ? other.variable.getValue() : "");
        }

        /**
         * The hash uses the variable's value rather than the variable object, so params on
         * variables with the same value share a cache entry. equals compares the same fields.
         */
        @Override
        public final int hashCode() {
            return Objects.hash(variable != null ? variable.getValue() : "", preprocess, preprocessMode, threshold, filterColor, filterSim);
        }
    }
}

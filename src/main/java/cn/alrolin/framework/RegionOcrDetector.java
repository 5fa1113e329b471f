package cn.alrolin.framework;

import androidx.annotation.Nullable;

import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.ImageMatcher;

import com.benjaminwan.ocrlibrary.OcrEngine;

import java.util.HashMap;
import java.util.Objects;

import ocr.OcrResult;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Runs OCR on one region of the current task frame and caches the result per loop, so identical
 * params within one loop reuse the first result.
 */
public final class RegionOcrDetector {
    public final HashMap cache = new HashMap<RegionOcrParams, OcrResult>();
    public int lastTaskId = -1;

    public final OcrResult detectRegion(AETask aETask, RegionOcrParams regionOcrParams) {
        // The cache holds results for a single loopCount only, and a new loop value drops every
        // entry. lastTaskId advances only after a successful detection.
        if (aETask.loopCount != lastTaskId) cache.clear();

        if (cache.containsKey(regionOcrParams)) return (OcrResult) cache.get(regionOcrParams);

        Mat frame = aETask.getFrame();
        Mat preprocessedImage = null;

        AEVariable aEVariable = regionOcrParams.variable;
        if (aEVariable != null) {
            Rect firstRect = aEVariable.getFirstRect();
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
                if (regionOcrParams.preprocess) {
                    // Only modes 3 and 4 produce an image. Any other mode leaves preprocessedImage
                    // null and the method returns null.
                    switch (regionOcrParams.preprocessMode) {
                        case 3:
                            preprocessedImage = ImageMatcher.thresholdMask(roi, regionOcrParams.threshold);
                            break;
                        case 4:
                            preprocessedImage = ImageMatcher.tintMask(roi, regionOcrParams.kernelSize, (float) regionOcrParams.sigma);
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

        cache.put(regionOcrParams, detected);
        lastTaskId = aETask.loopCount;

        return detected;
    }

    public static final class RegionOcrParams {
        public AEVariable variable;
        public boolean preprocess = false;
        public int preprocessMode = 3;

        public int threshold;
        public int kernelSize;
        public double sigma;

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null || RegionOcrParams.class != obj.getClass()) return false;
            RegionOcrParams other = (RegionOcrParams) obj;
            return preprocess == other.preprocess && preprocessMode == other.preprocessMode
                    && threshold == other.threshold && kernelSize == other.kernelSize
                    && Double.compare(sigma, other.sigma) == 0
                    && Objects.equals(variable != null ? variable.getValue() : "",
                            other.variable != null ? other.variable.getValue() : "");
        }

        /**
         * The hash uses the variable's value rather than the variable object, so params on
         * variables with the same value share a cache entry. equals compares the same fields.
         */
        @Override
        public final int hashCode() {
            return Objects.hash(variable != null ? variable.getValue() : "", preprocess, preprocessMode, threshold, kernelSize, sigma);
        }
    }
}

package com.benjaminwan.ocrlibrary;

import java.util.ArrayList;

/**
 * Part of the OCR engine stand-in (com.benjaminwan.ocrlibrary): the text lines found in one image.
 */
public final class OcrResult {
    public final ArrayList<TextBlock> blocks = new ArrayList<>();
}

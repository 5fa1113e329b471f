package com.benjaminwan.ocrlibrary;

import org.opencv.core.Rect;

/**
 * Part of the OCR engine stand-in (com.benjaminwan.ocrlibrary): one line of text found in an
 * image, with its box in that image's coordinates.
 */
public final class TextBlock {
    public final String text;
    private final Rect rect;

    public TextBlock(String text, Rect rect) {
        this.text = text;
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}

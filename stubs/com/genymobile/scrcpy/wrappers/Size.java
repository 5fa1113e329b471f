package com.genymobile.scrcpy.wrappers;

/**
 * Stand-in for the scrcpy device wrappers (shell-side device access): a screen size.
 */
public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

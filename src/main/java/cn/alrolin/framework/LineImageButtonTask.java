package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

/**
 * Holds the arguments for an image load so it can run later. run() returns whatever the line's
 * component loads for this size and src.
 */
public final class LineImageButtonTask implements AppUtils.ResultSupplier {
    public final JSAutoView.LineProxy line;
    public final String src;
    public final int width;
    public final int height;

    public LineImageButtonTask(JSAutoView.LineProxy line, String src, int width, int height) {
        this.line = line;
        this.src = src;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object run() {
        return this.line.component.createButton(this.width, this.height, this.src);
    }
}

package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

/**
 * A line's addImageView: an image button of src, width x height, added to the line; run() gives the
 * button.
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

package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

/**
 * Holds the arguments for an image load so it can run later. run() returns whatever the session's
 * component loads for this size and text.
 */
public final class LineImageButtonTask implements AppUtils.ResultSupplier {
    public final JSAutoView.LineProxy session;
    public final String text;
    public final int width;
    public final int height;

    public LineImageButtonTask(JSAutoView.LineProxy session, String text, int width, int height) {
        this.session = session;
        this.text = text;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object run() {
        return this.session.component.createButton(this.width, this.height, this.text);
    }
}

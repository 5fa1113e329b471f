/*
 * Sets the outline color and stroke width on a rectangle view's paint, then redraws the view.
 */
package cn.alrolin.framework;

import android.graphics.Color;
import android.graphics.Paint;

import floating.ViewComponents;

public final class StrokeWidthRunnable implements Runnable {
    public final String color;
    public final JSAutoView.ViewProxy host;
    public final int width;

    public StrokeWidthRunnable(JSAutoView.ViewProxy host, String color, int width) {
        this.host = host;
        this.color = color;
        this.width = width;
    }

    @Override
    public final void run() {
        // host.viewInfo must be a RectItem, or the cast throws ClassCastException.
        ViewComponents.RectItem shapeWidget = (ViewComponents.RectItem) this.host.viewInfo;
        ViewComponents.RectItem.RectView shapeView = shapeWidget.view;
        Paint paint = shapeView.paint;
        try {
            paint.setColor(Color.parseColor(this.color));
        } catch (Exception e) {
            // An unparsable color leaves the current one in place.
        }
        // The width is applied even when the color was rejected.
        paint.setStrokeWidth(this.width);
        shapeView.invalidate();
    }
}

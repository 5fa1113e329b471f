package cn.alrolin.framework;

import android.graphics.Color;
import android.graphics.Paint;

import widgets.FloatWidgets;

public final class StrokeWidthRunnable implements Runnable {
    public final String color;
    public final JSAutoView.ViewProxy host;
    public final int width;

    public StrokeWidthRunnable(JSAutoView.ViewProxy viewProxy, String str, int i) {
        this.host = viewProxy;
        this.color = str;
        this.width = i;
    }

    @Override
    public final void run() {
        FloatWidgets.ShapeWidget shapeWidget = (FloatWidgets.ShapeWidget) this.host.viewInfo;
        FloatWidgets.ShapeWidget.ShapeView shapeView = shapeWidget.shapeView;
        Paint paint = shapeView.paint;
        try {
            paint.setColor(Color.parseColor(this.color));
        } catch (Exception e) {
            // An unparsable color leaves the current one in place.
        }
        paint.setStrokeWidth(this.width);
        shapeView.invalidate();
    }
}

/*
 * Runnable that sets a RectItem's paint color and stroke width, then redraws the item.
 */
package cn.alrolin.framework;

import android.graphics.Color;
import android.graphics.Paint;
import floating.ViewComponents;

public final class StrokeStyleTask implements Runnable {

@Override
public void run() {
	int color;
	ViewComponents.RectItem.RectView view = holder.view;
	Paint paint = view.paint;
	// A color that cannot be parsed leaves the paint's color unchanged. The stroke width is still
	// applied and the view is still invalidated.
	try {
		color = Color.parseColor(this.color);
		paint.setColor(color);
	} catch (Exception e) { }
	
	paint.setStrokeWidth(width);
	
	view.invalidate();
}
public StrokeStyleTask (ViewComponents.RectItem holder, String color, int width) {
	this.holder = holder;
	this.color = color;
	this.width = width;
}

private final ViewComponents.RectItem holder;
private final String color;
private final int width;
}

package cn.alrolin.framework;

import android.widget.LinearLayout;
import cn.alrolin.ltlibrary.AppUtils;
import floating.ViewComponents;

/**
 * Creates a width×height RectItem, adds its view to the parent container with the same size, and
 * records it in parent.slots.
 */
public final class AddChildViewTask implements AppUtils.ResultSupplier {

@Override
public Object run() {
	ViewComponents.RectItem slot = parent.components.new RectItem(width, height);
	// LinearLayout.LayoutParams also accepts MATCH_PARENT (-1) and WRAP_CONTENT (-2) for either
	// dimension.
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
	parent.container.addView(slot.view, params);
	parent.slots.add(slot);
	return slot;
}


public AddChildViewTask (ViewComponents.Line parent, int width, int height) {
	this.parent = parent;
	this.width = width;
	this.height = height;
}

private final ViewComponents.Line parent;
private final int width;
private final int height;

}

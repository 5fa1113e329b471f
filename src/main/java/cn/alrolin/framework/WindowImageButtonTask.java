package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

/**
 * addImageView(src, width, height) of the window: an image button on the window's body, given
 * back.
 */
public final class WindowImageButtonTask implements AppUtils.ResultSupplier {

@Override
public Object run() {
	return owner.dialog.getRoot().createButton(x, y, text);
}


public WindowImageButtonTask (JSAutoView owner, String text, int x, int y) {
	this.owner = owner;
	this.text = text;
	this.x = x;
	this.y = y;
}

private final JSAutoView owner;
private final String text;
private final int x;
private final int y;

}

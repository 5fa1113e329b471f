package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

/**
 * addImageView(src, width, height) of the window: an image button on the window's body, given
 * back.
 */
public final class WindowImageButtonTask implements AppUtils.ResultSupplier {

@Override
public Object run() {
	return owner.dialog.getRoot().createButton(width, height, src);
}


public WindowImageButtonTask (JSAutoView owner, String src, int width, int height) {
	this.owner = owner;
	this.src = src;
	this.width = width;
	this.height = height;
}

private final JSAutoView owner;
private final String src;
private final int width;
private final int height;

}

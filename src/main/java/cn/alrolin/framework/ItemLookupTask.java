/*
 * When run, supplies the line at index, as returned by the owner dialog's getLine.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

public final class ItemLookupTask implements AppUtils.ResultSupplier {

@Override
public Object run() {
	return owner.dialog.getLine(index);
}

public ItemLookupTask (JSAutoView owner, int index) {
	this.owner = owner;
	this.index = index;
}
private final JSAutoView owner;
private final int index;

}

/*
 * Runnable whose mode decides how target is cast. Mode 0 ORs value into a ViewComponents window's
 * flags, and mode 1 removes line value from a JSAutoView dialog and drops its JS object. Any other
 * mode sets a text proxy's size to value.
 */
package cn.alrolin.framework;

import android.view.WindowManager;
import floating.ViewComponents;

public final class FlagTask implements Runnable {

@Override
public void run() {
    switch (mode) {
        case 0:
            WindowManager.LayoutParams params = ((ViewComponents)target).floating.layoutParams;
            params.flags = value | params.flags;
			break;
		// Listed before case 1, so only modes other than 0 and 1 land here.
		default:
			JSAutoView.ViewProxy proxy = (JSAutoView.ViewProxy)target;
			((ViewComponents.TextItem)proxy.viewInfo).textView.setTextSize(value);
			break;
		case 1:
			JSAutoView autoView = (JSAutoView)target;
			ViewComponents.Line sessionView = autoView.dialog.removeLine(value);
			if (sessionView != null) {
				autoView.eventManager.deleteJSObject(sessionView.id);
			}
			break;
	}
    	
}

public FlagTask (Object target, int value, int mode) {
	this.mode = mode;
	this.target = target;
	this.value = value;
}

private final int mode;
private final Object target;
private final int value;

}

/*
 * The type of target depends on mode: ViewComponents for mode 0 and JSAutoView otherwise. A target
 * of the other type throws ClassCastException in run.
 */
package cn.alrolin.framework;

import android.view.WindowManager;
import floating.ViewComponents;

/**
 * Mode 0 passes value to ViewComponents.setDragWith; other modes clear value's bits from the dialog's
 * window flags.
 */
public final class DragWithOrClearFlagTask implements Runnable {

@Override
public void run() {
    switch (mode) {
        case 0:
            ((ViewComponents)target).setDragWith(value);
			break;
		default:
			JSAutoView autoView = (JSAutoView)target;
			WindowManager.LayoutParams params = autoView.dialog.floating.layoutParams;
			// ~value keeps every other bit, so flags 0b0111 with value 0b0100 become 0b0011. This
			// task does not call updateViewLayout.
			params.flags = ~value & params.flags;
			break;
	}
}

public DragWithOrClearFlagTask (Object target, int value, int mode) {
	this.mode = mode;
	this.value = value;
	this.target = target;
}

private final int mode;
private final int value;
private final Object target;

}

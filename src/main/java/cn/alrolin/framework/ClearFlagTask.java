/*
 * Runnable that, in mode 0, removes the owner's line at index value, and in any other mode clears
 * value's bits from the floating window's flags.
 */
package cn.alrolin.framework;

import android.view.WindowManager;
import floating.ViewComponents;

public final class ClearFlagTask implements Runnable {

@Override
public void run() {
    switch (mode) {
        case 0:
            owner.removeLine(value);
			break;
		default:
			WindowManager.LayoutParams params = owner.floating.layoutParams;
			// Only the params object changes. For example, flags 0b1010 with value 0b0010 become
			// 0b1000.
			params.flags = ~value & params.flags;
			break;
	}
}

public ClearFlagTask (ViewComponents owner, int value, int mode) {
	this.mode = mode;
	this.owner = owner;
	this.value = value;
}

private final int mode;
private final ViewComponents owner;
private final int value;

}

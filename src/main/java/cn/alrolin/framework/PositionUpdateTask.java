package cn.alrolin.framework;

import android.view.View;
import android.view.WindowManager;
import cn.alrolin.ltlibrary.FloatingView;
import floating.PanelHolder;
import floating.ViewComponents;

/**
 * Moves a target to (x, y). Mode 0 positions a PanelHolder and mode 1 moves a floating window.
 */
public final class PositionUpdateTask implements Runnable {

@Override
public void run() {
    switch (mode) {
        case 0:
            ((PanelHolder)target).setPosition(x, y);
			break;
		case 1:
			ViewComponents comps = (ViewComponents)target;
			FloatingView floating = comps.floating;
			WindowManager.LayoutParams params = floating.layoutParams;
			// The params are updated even when the view is not shown, so the stored position is
			// kept for a later layout.
			params.x = x;
			params.y = y;
			View view = floating.view;
			// only re-layout while the view is on screen
			if (view != null && view.isShown()) {
				View shown = floating.view;
				if (shown != null) {
					floating.windowManager.updateViewLayout(shown, floating.layoutParams);
				}
			}
			break;
	}
}

public PositionUpdateTask (Object target, int x, int y, int mode) {
	this.mode = mode;
	this.target = target;
	this.x = x;
	this.y = y;
}

private final int mode;
private final Object target;
private final int x;
private final int y;

}

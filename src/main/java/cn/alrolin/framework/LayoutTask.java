package cn.alrolin.framework;

import android.view.View;
import android.view.WindowManager;
import cn.alrolin.ltlibrary.FloatingView;
import floating.ViewComponents;

/**
 * Mode 0 sizes the window to x by y, 1 moves the dialog window to (x, y), and 2 resizes a view
 * proxy.
 */
public final class LayoutTask implements Runnable {

@Override
public void run() {
    switch (mode) {
        case 1:
            FloatingView floating =
			    ((JSAutoView)target).dialog.floating;
            WindowManager.LayoutParams params = floating.layoutParams;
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
		case 2:
            JSAutoView.ViewProxy proxy = (JSAutoView.ViewProxy)target;
            proxy.viewInfo.resize(x, y);
            break;
        // Only the params change, with no updateViewLayout.
        case 0:
        	WindowManager.LayoutParams layout = ((ViewComponents)target).floating.layoutParams;
    		layout.width = x;
    		layout.height = y;
    		break;
	}
}


public LayoutTask (Object target, int x, int y, int mode) {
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

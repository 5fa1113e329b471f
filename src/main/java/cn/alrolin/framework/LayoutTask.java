package cn.alrolin.framework;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import cn.alrolin.ltlibrary.FloatingView;
import floating.ViewComponents;
import popup.RevealAnimator;
import popup.ScrollPanel;

/**
 * Mode 0 sizes the window to x by y, 1 moves the dialog window to (x, y), and 2 resizes a view
 * proxy. Other modes play a reveal on a ScrollPanel, with x taken as the item count.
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
        default:
			ScrollPanel panel = (ScrollPanel)target;
			int duration = ScrollPanel.DURATION;
			LinearLayoutManager m = (LinearLayoutManager)panel
			    .getContentView().getLayoutManager();
			// When all x items fit fully (for x = 5, items 0 to 4 are completely visible),
			// overscroll is turned off because there is nothing to scroll.
			if (m.findFirstCompletelyVisibleItemPosition() == 0
			    && m.findLastCompletelyVisibleItemPosition()
			    == x - 1) {
				panel.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			int width = panel.getContentView().getWidth();
			int height = panel.getContentView().getHeight();
			// A zero-size rect at the view centre; for a 320×480 view it is (160, 240, 160, 240).
			Rect rect = new Rect(width / 2, height / 2,
			                     width / 2,
							     height / 2);
			// A quarter of panel.sizes[1] is passed on; with sizes[1] = 800 that is 200.
			int finalHeight = panel.sizes[1];
			RevealAnimator.start(((ScrollPanel)panel).getBackground(),
			                     panel.getContentView(),
			                     width, height,
								 width / 2,
								 height / 2,
								 rect,
								 panel.colorValue,
								 finalHeight / 4, y);
			break;
        // Placed after default, this case still matches mode 0. Only the params change, with no
        // updateViewLayout.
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

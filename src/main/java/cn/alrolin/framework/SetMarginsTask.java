/*
 * Runnable that sets all four margins on a PanelHolder view's layout params.
 */
package cn.alrolin.framework;

import android.widget.LinearLayout;
import floating.PanelHolder;

public final class SetMarginsTask implements Runnable {

	public SetMarginsTask (PanelHolder holder, int left, int top,
			 int right, int bottom) {
		this.holder = holder;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public void run() {
		
		// The cast needs LinearLayout.LayoutParams, or it throws ClassCastException. The margins
		// go into the existing params object, and nothing here asks for a new layout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.getView().getLayoutParams();
		layoutParams.setMargins(left, top, right, bottom);
	}

	private final PanelHolder holder;
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;
}

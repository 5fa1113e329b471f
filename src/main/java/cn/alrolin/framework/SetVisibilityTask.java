/*
 * Runnable that shows a PanelHolder's view, or hides it with GONE so that the view also gives up
 * its layout space.
 */
package cn.alrolin.framework;

import android.view.View;
import floating.PanelHolder;

public final class SetVisibilityTask implements Runnable {

@Override
public void run() {
    holder.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
}

public SetVisibilityTask (PanelHolder holder, boolean visible) {
	this.holder = holder;
	this.visible = visible;
}

private final PanelHolder holder;
private final boolean visible;

}

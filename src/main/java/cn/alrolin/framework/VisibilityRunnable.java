package cn.alrolin.framework;

import android.view.View;

/**
 * Shows the title bar's content view or sets it GONE. It touches a view, so it must run on the UI
 * thread.
 */
public final class VisibilityRunnable implements Runnable {
    public final JSAutoView.TitleBarProxy holder;
    public final boolean visible;

    public VisibilityRunnable(JSAutoView.TitleBarProxy holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public final void run() {
        holder.titleBar.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

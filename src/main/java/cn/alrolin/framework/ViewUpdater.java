/*
 * A runnable that applies one boolean to a view on the thread it runs on. Kind 0 shows or hides a
 * title bar's content, kind 1 sets whether the components are touchable, and any other kind shows
 * or hides a proxied view.
 */
package cn.alrolin.framework;

import android.view.View;

import floating.ViewComponents;

public final class ViewUpdater implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean visible;

    @Override
    public final void run() {
        switch (this.kind) {
            // Hiding uses GONE, so the view also gives up its layout space, and the same holds for
            // the default case.
            case 0:
                ((ViewComponents.TitleBar) this.target).contentView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                break;
            case 1: {
                ViewComponents components = (ViewComponents) this.target;
                components.setTouchable(this.visible);
                break;
            }
            default:
                ((JSAutoView.ViewProxy) this.target).viewInfo.getView().setVisibility(this.visible ? View.VISIBLE : View.GONE);
        }

    }

    public ViewUpdater(int kind, Object target, boolean visible) {
        this.kind = kind;
        this.target = target;
        this.visible = visible;
    }
}

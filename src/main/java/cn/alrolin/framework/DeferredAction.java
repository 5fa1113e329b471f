package cn.alrolin.framework;

import floating.ViewComponents;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final ViewComponents owner;

    public DeferredAction(ViewComponents owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = kind;
        ViewComponents viewComponents = owner;
        // Kind 0 attaches the layout to the floating window, and every other kind calls refresh.
        switch (i) {
            case 0:
                viewComponents.floating.attachView(viewComponents.layout);
                break;
            default:
                viewComponents.refresh();
                break;
        }
    }
}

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
        // Kind 0 attaches the layout to the floating window, and every other kind calls refresh.
        switch (kind) {
            case 0:
                owner.floating.attachView(owner.layout);
                break;
            default:
                owner.refresh();
                break;
        }
    }
}

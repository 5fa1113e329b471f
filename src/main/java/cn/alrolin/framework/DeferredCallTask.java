package cn.alrolin.framework;

import floating.ViewComponents;

/**
 * Calls update(width, height, src) on an image button (setImage). The constructor takes width and
 * height before kind.
 */
public final class DeferredCallTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String src;
    public final int width;
    public final int height;

    public DeferredCallTask(int width, int height, int kind, Object target, String src) {
        this.kind = kind;
        this.target = target;
        this.src = src;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 expects the target to be the button itself. Other kinds expect a ViewProxy
            // whose viewInfo is a ButtonComponent, or the cast throws.
            case 0:
                ((ViewComponents.ButtonComponent) target).update(width, height, src);
                break;
            default:
                ((ViewComponents.ButtonComponent) ((JSAutoView.ViewProxy) target).viewInfo).update(width, height, src);
                break;
        }
    }
}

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
        int i = kind;
        String str = src;
        int i2 = height;
        int i3 = width;
        Object obj = target;
        switch (i) {
            // Kind 0 expects the target to be the button itself. Other kinds expect a ViewProxy
            // whose viewInfo is a ButtonComponent, or the cast throws.
            case 0:
                ((ViewComponents.ButtonComponent) obj).update(i3, i2, str);
                break;
            default:
                ((ViewComponents.ButtonComponent) ((JSAutoView.ViewProxy) obj).viewInfo).update(i3, i2, str);
                break;
        }
    }
}

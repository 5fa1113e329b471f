package cn.alrolin.framework;

import floating.ViewComponents;

/**
 * Calls update(xOffset, yOffset, key) on a button. The constructor takes x and y before kind.
 */
public final class DeferredCallTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String key;
    public final int xOffset;
    public final int yOffset;

    public DeferredCallTask(int i, int i2, int i3, Object obj, String str) {
        kind = i3;
        target = obj;
        key = str;
        xOffset = i;
        yOffset = i2;
    }

    @Override
    public final void run() {
        int i = kind;
        String str = key;
        int i2 = yOffset;
        int i3 = xOffset;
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

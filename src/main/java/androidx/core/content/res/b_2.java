package androidx.core.content.res;

import cn.alrolin.framework.JSAutoView;

/**
 * Project runnable that R8 placed in this package: kind picks what runs on target with value.
 * Each kind is added with the file that creates it.
 */
public final class b_2 implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public b_2(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                // AutoView setDragWith(value): which part of the window drags it.
                ((JSAutoView) target).dialog.setDragWith(value);
                break;
            default:
                break;
        }
    }
}

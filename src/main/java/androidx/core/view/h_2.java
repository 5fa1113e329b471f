package androidx.core.view;

import cn.alrolin.framework.JSAutoView;

/**
 * Project runnable that R8 placed in this package: kind picks what runs on target.
 * Each kind is added with the file that creates it.
 */
public final class h_2 implements Runnable {
    public final Object target;
    public final int kind;

    public h_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // AutoView show(): the window goes on screen with its current params (again after
                // close()).
                JSAutoView view = (JSAutoView) target;
                view.dialog.floating.attachView(view.dialog.layout);
                break;
            }
            default:
                break;
        }
    }
}

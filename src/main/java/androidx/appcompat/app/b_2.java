package androidx.appcompat.app;

/**
 * Project runnable that R8 placed in this package: kind picks what runs on target.
 * Each kind is added with the file that creates it.
 */
public final class b_2 implements Runnable {
    public final Object target;
    public final int kind;

    public b_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                // AutoView close(): the window leaves the screen; show() puts it back.
                cn.alrolin.framework.JSAutoView view = (cn.alrolin.framework.JSAutoView) target;
                view.dialog.floating.removeFromWindow();
                break;
            }
            case 7:
                // A closed worker's runtime is closed on its own thread.
                ((com.quickjs.QuickJS) target).close();
                break;
            default:
                break;
        }
    }
}

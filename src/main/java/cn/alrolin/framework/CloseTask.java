package cn.alrolin.framework;

/**
 * Runnable whose kind picks what it closes: kind 5 an AutoView's window, kind 7 a worker's
 * runtime.
 */
public final class CloseTask implements Runnable {
    public final Object target;
    public final int kind;

    public CloseTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                // AutoView close(): the window leaves the screen; show() puts it back.
                JSAutoView view = (JSAutoView) target;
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

package cn.alrolin.framework;

/**
 * Runnable whose kind picks what runs on target: kind 3 shows an AutoView's window.
 */
public final class ShowWindowTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowWindowTask(Object target, int kind) {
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

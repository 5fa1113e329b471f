package cn.alrolin.ltlibrary;

/**
 * Runnable form of removeFromWindow; a second run does nothing.
 */
public final class ViewRemoverTask implements Runnable {
    public final FloatingView target;

    public ViewRemoverTask(FloatingView target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.removeFromWindow();
    }
}

package cn.alrolin.ltlibrary;

/**
 * Used by runAsync. notify is always false, so run never signals results and errors[0] is the only
 * record of a failure.
 */
public final class AsyncRunnable implements Runnable {
    public final boolean notify;
    public final Object[] results;
    public final Runnable runnable;
    public final RuntimeException[] errors;

    public AsyncRunnable(androidx.lifecycle.a_2 runnable, RuntimeException[] errors, Object[] results) {
        this.runnable = runnable;
        this.errors = errors;
        this.notify = false;
        this.results = results;
    }

    @Override
    public final void run() {
        final Runnable task = this.runnable;
        final RuntimeException[] err = this.errors;
        final boolean keep = this.notify;
        final Object[] front = this.results;
        try {
            task.run();
        } catch (RuntimeException e) {
            err[0] = e;
        }
        if (keep) {
            synchronized (front) {
                front[1] = Boolean.TRUE;
                front.notifyAll();
            }
        }
    }
}

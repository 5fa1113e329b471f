package cn.alrolin.ltlibrary;

/**
 * Runs a runnable and records a RuntimeException in errors[0]. Sets results[1] and wakes waiters
 * only when notify is true.
 */
public final class NotifyingRunnable implements Runnable {
    public final Runnable runnable;
    public final RuntimeException[] errors;
    public final boolean notify;
    public final Object[] results;

    public NotifyingRunnable(Runnable runnable, RuntimeException[] errors, boolean notify, Object[] results) {
        this.runnable = runnable;
        this.errors = errors;
        this.notify = notify;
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
        // With notify false nothing waits, so the lock and flag are skipped.
        if (keep) {
            synchronized (front) {
                front[1] = Boolean.TRUE;
                front.notifyAll();
            }
        }
    }
}

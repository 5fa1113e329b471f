/*
 * Wrapper that runOnMain posts to the main thread. It runs the runnable and keeps any
 * RuntimeException in errors[0]. Only when notify is true does it set results[1] and wake the
 * waiter under the results lock. runOnMain passes its sync flag as notify.
 */
package cn.alrolin.ltlibrary;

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
        try {
            runnable.run();
        } catch (RuntimeException e) {
            errors[0] = e;
        }
        if (notify) {
            synchronized (results) {
                results[1] = Boolean.TRUE;
                results.notifyAll();
            }
        }
    }
}

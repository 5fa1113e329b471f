/*
 * Runnable that runAsync starts on a new thread: it runs the wrapped task and stores any
 * RuntimeException in errors[0]. The only constructor sets notify to false, so the done flag in
 * results is never set and no waiter is woken.
 */
package cn.alrolin.ltlibrary;

public final class AsyncRunnable implements Runnable {
    public final boolean notify;
    public final Object[] results;
    public final Runnable runnable;
    public final RuntimeException[] errors;

    public AsyncRunnable(cn.alrolin.automationlib.SwitchedRunnable runnable, RuntimeException[] errors, Object[] results) {
        this.runnable = runnable;
        this.errors = errors;
        this.notify = false;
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

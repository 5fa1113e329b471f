/*
 * Worker that callOnMainThread runs on a new thread. It stores the supplier's value in results[0]
 * or its RuntimeException in errors[0], then sets results[1] and notifies under the results lock.
 * It does this even after a failure, so the caller always wakes.
 */
package cn.alrolin.ltlibrary;

public final class BlockingTask implements Runnable {
    public final Object[] results;
    public final AppUtils.ResultSupplier task;
    public final RuntimeException[] errors;

    public BlockingTask(Object[] results, AppUtils.ResultSupplier task, RuntimeException[] errors) {
        this.results = results;
        this.task = task;
        this.errors = errors;
    }

    @Override
    public final void run() {
        try {
            results[0] = task.run();
        } catch (RuntimeException e) {
            errors[0] = e;
        }
        synchronized (results) {
            results[1] = Boolean.TRUE;
            results.notifyAll();
        }
    }
}

/*
 * Runner that callWithResult posts to the main thread. It calls the supplier, storing the value in
 * results[0] or a RuntimeException in errors[0]. Then, under the results lock, it sets results[1]
 * to TRUE and calls notifyAll. Taking that lock pairs with the caller's flag check, so the notify
 * cannot fall between the check and the wait. Setting the flag even after a failure lets the
 * blocked caller wake and rethrow.
 */
package cn.alrolin.ltlibrary;

public final class ResultTask implements Runnable {
    public final Object[] results;
    public final Object task;
    public final RuntimeException[] errors;
    /**
     * Picks a branch in run; both branches run the same steps.
     */
    public final int mode;

    public ResultTask(Object[] results, Object task, RuntimeException[] errors, int mode) {
        this.mode = mode;
        this.results = results;
        this.task = task;
        this.errors = errors;
    }

    @Override
    public final void run() {
        // Every mode takes an AppUtils.ResultSupplier; only mode 0 is created.
        switch (mode) {
            case 0: {
                final Object[] results = this.results;
                final AppUtils.ResultSupplier t = (AppUtils.ResultSupplier) task;
                final RuntimeException[] errors = this.errors;
                try {
                    results[0] = t.run();
                } catch (RuntimeException e1) {
                    errors[0] = e1;
                }
                synchronized (results) {
                    results[1] = Boolean.TRUE;
                    results.notifyAll();
                }
                break;
            }
            default: {
                final Object[] results = this.results;
                final AppUtils.ResultSupplier t = (AppUtils.ResultSupplier) task;
                final RuntimeException[] errors = this.errors;
                try {
                    results[0] = t.run();
                } catch (RuntimeException e2) {
                    errors[0] = e2;
                }
                synchronized (results) {
                    results[1] = Boolean.TRUE;
                    results.notifyAll();
                }
            }
        }
    }
}

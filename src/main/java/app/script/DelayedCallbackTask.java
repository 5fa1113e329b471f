/*
 * Waits out the delay on whichever thread runs it, then hands the callback and its arguments to
 * the callback's QuickJS event queue.
 */
package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;

import cn.alrolin.automationlib.SwitchedRunnable;

public final class DelayedCallbackTask implements Runnable {

    public final long delayMs;

    public final JSFunction callback;

    public final JSArray args;

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException interruptedException) {
            // An interrupt only cuts the wait short, and the callback is still posted afterwards.
            interruptedException.printStackTrace();
        }
        callback.getQuickJS().postEventQueue(new SwitchedRunnable(6, callback, args));
    }

    public DelayedCallbackTask(long delayMs, JSFunction callback, JSArray args) {
        this.delayMs = delayMs;
        this.callback = callback;
        this.args = args;
    }
}

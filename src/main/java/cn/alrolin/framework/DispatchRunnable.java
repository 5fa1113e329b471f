package cn.alrolin.framework;

import com.quickjs.JSFunction;

/**
 * Runs on the script's thread (queued with QuickJS.postEventQueue): kind 0 calls a view's click function.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                JSAutoViewEventManager.runClickFunction((JSFunction) target);
        }
    }
}

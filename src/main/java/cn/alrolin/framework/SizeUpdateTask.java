/*
 * A runnable that applies a width and a height on the thread it is posted to. Kind 0 hands them to
 * TaskRun.invokeOnStop, and any other kind writes them into the floating window's layout params.
 */
package cn.alrolin.framework;

import android.view.WindowManager;

public final class SizeUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int width;
    public final int height;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ShellRunnerRpcService.TaskRun.invokeOnStop((ShellRunnerRpcService.TaskRun) target, width, height);
                break;
            default:
                // Only the params fields change here; this task makes no window manager update.
                WindowManager.LayoutParams params = ((JSAutoView) target).dialog.floating.layoutParams;
                params.width = width;
                params.height = height;

        }
    }

    public SizeUpdateTask(Object target, int width, int height, int kind) {
        this.kind = kind;
        this.target = target;
        this.width = width;
        this.height = height;
    }
}

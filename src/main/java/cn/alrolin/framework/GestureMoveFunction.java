package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class GestureMoveFunction implements com.quickjs.c0_2 {
    public final TaskHost bridge;

    public GestureMoveFunction(TaskHost taskHost) {
        this.bridge = taskHost;
    }

    @Override
    public final void a(JSObject receiver, JSArray args) {
        TaskHost taskHost = this.bridge;
        AETask taskHelper = taskHost.task;
        if (taskHelper != null && taskHelper.screenCapturer != null) {
            // Needs at least three arguments. A fourth is optional and defaults to 0.
            if (args.Y() < 3) {
                return;
            }
            // The script's fourth argument is passed third and its third passed last, following
            // touchMove's parameter order.
            taskHost.task.screenCapturer.touchMove(args.U(0), args.U(1), args.Y() >= 4 ? args.U(3) : 0, args.U(2));
        }
    }
}

package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class GestureMoveFunction implements com.quickjs.JavaVoidCallback {
    public final TaskHost taskHost;

    public GestureMoveFunction(TaskHost taskHost) {
        this.taskHost = taskHost;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AETask task = taskHost.task;
        if (task != null && task.screenCapturer != null) {
            // Needs at least three arguments. A fourth is optional and defaults to 0.
            if (args.length() < 3) {
                return;
            }
            // The script's fourth argument is passed third and its third passed last, following
            // touchMove's parameter order.
            taskHost.task.screenCapturer.touchMove(args.getInteger(0), args.getInteger(1), args.length() >= 4 ? args.getInteger(3) : 0, args.getInteger(2));
        }
    }
}

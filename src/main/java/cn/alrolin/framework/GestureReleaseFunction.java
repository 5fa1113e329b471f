package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class GestureReleaseFunction implements com.quickjs.c0_2 {
    public final TaskHost bridge;

    public GestureReleaseFunction(TaskHost taskHost) {
        this.bridge = taskHost;
    }

    @Override
    public final void a(JSObject receiver, JSArray args) {
        TaskHost taskHost = this.bridge;
        AETask taskHelper = taskHost.task;
        if (taskHelper != null && taskHelper.screenCapturer != null) {
            // The pointer id defaults to 0 when no argument is given.
            this.bridge.task.screenCapturer.touchUp(args.Y() == 0 ? 0 : args.U(0));
        }
    }
}

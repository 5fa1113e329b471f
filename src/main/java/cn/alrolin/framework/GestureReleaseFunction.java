package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class GestureReleaseFunction implements com.quickjs.JavaVoidCallback {
    public final TaskHost taskHost;

    public GestureReleaseFunction(TaskHost taskHost) {
        this.taskHost = taskHost;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AETask task = taskHost.task;
        if (task != null && task.screenCapturer != null) {
            // The pointer id defaults to 0 when no argument is given.
            this.taskHost.task.screenCapturer.touchUp(args.length() == 0 ? 0 : args.getInteger(0));
        }
    }
}

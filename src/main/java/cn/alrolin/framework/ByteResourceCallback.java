package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

/**
 * Returns the byte array stored in the running task's extras under the name given as the first
 * argument.
 */
public final class ByteResourceCallback implements com.quickjs.a0_2 {
    public final TaskHost taskHolder;
    public final com.quickjs.JSContext jsContext;

    public ByteResourceCallback(TaskHost taskHolder, com.quickjs.JSContext jsContext) {
        this.taskHolder = taskHolder;
        this.jsContext = jsContext;
    }

    @Override
    public final Object a_6(JSObject jsObject, JSArray jsArray) {
        AETask task = taskHolder.task;

        // Returns null when no task is running, no argument was passed, or nothing is stored under
        // that name.
        if (task != null && task.isRunning()) {
            if (jsArray.Y() == 0) {
                return null;
            }
            String ref = jsArray.W(0);
            // An extra of any other type throws ClassCastException here.
            byte[] data = (byte[]) taskHolder.task.extras.get(ref);
            if (data == null) {
                return null;
            }
            return this.jsContext.X(data.length, data);
        }
        return null;
    }
}

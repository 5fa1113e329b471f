/*
 * Exposes to JavaScript a function that takes a key and looks up a byte array stored under it in
 * the current task's extras. It runs those bytes as bytecode in the held context and returns the
 * result.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class ByteResourceCallback implements com.quickjs.JavaCallback {
    public final TaskHost taskHost;
    public final com.quickjs.JSContext jsContext;

    public ByteResourceCallback(TaskHost taskHost, com.quickjs.JSContext jsContext) {
        this.taskHost = taskHost;
        this.jsContext = jsContext;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        AETask task = taskHost.task;

        // Null is returned when no task is running, no argument is passed, or nothing is stored
        // under the key.
        if (task != null && task.isRunning()) {
            if (args.length() == 0) {
                return null;
            }
            String ref = args.getString(0);
            byte[] data = (byte[]) taskHost.task.extras.get(ref);
            if (data == null) {
                return null;
            }
            return this.jsContext.executeBytecode(data.length, data);
        }
        return null;
    }
}

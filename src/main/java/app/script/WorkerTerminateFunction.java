/*
 * Lets a script call terminate() on a Worker: it closes the WorkerRuntime given at construction
 * and ignores the receiver and the arguments.
 */
package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

/**
 * A Worker's terminate() closes the worker's runtime.
 */
public final class WorkerTerminateFunction implements JavaVoidCallback {
    public final WorkerModule.WorkerRuntime worker;

    public WorkerTerminateFunction(WorkerModule.WorkerRuntime worker) {
        this.worker = worker;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        worker.close();
    }
}

/*
 * Backs postMessage on the host-side worker object. It reads argument 0 as a string and posts it,
 * with the worker, to the event queue of the worker's own QuickJS runtime.
 */
package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import cn.alrolin.framework.TextDeliveryTask;

import app.script.WorkerModule.WorkerRuntime;

public final class WorkerMessageHandler implements JavaVoidCallback {

    public final WorkerRuntime worker;

    @Override
    public void invokeVoid(JSObject jsObject, JSArray jsArray) {
        String body = jsArray.getString(0);
        worker.quickJs.postEventQueue(new TextDeliveryTask(6, worker, body));
    }

    public WorkerMessageHandler(WorkerRuntime worker) {
        this.worker = worker;
    }
}

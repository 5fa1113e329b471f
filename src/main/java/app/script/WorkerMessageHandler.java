package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

import app.script.WorkerModule.WorkerRuntime;

/**
 * Page-side postMessage takes argument 0 as text and hands it to the worker's QuickJS instance
 * instead of running it on the caller's thread.
 */
public final class WorkerMessageHandler implements c0_2 {

    public final WorkerRuntime worker;

    @Override
    public void a(JSObject jsObject, JSArray jsArray) {
        String body = jsArray.W(0);
        androidx.window.layout.a_2 event
                = new androidx.window.layout.a_2(6, worker, body);
        worker.quickJs.m(event);
    }

    public WorkerMessageHandler(WorkerRuntime worker) {
        this.worker = worker;
    }
}

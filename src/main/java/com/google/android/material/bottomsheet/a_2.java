package com.google.android.material.bottomsheet;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import app.script.WorkerModule;

/**
 * Project callback that R8 placed in this package: a Worker's terminate() closes the worker's
 * runtime.
 */
public final class a_2 implements JavaVoidCallback {
    public final WorkerModule.WorkerRuntime worker;

    public a_2(WorkerModule.WorkerRuntime worker) {
        this.worker = worker;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        worker.close();
    }
}

package com.google.android.material.bottomsheet;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

import app.script.WorkerModule;

/**
 * Project callback that R8 placed in this package: a Worker's terminate() closes the worker's
 * runtime.
 */
public final class a_2 implements c0_2 {
    public final WorkerModule.WorkerRuntime worker;

    public a_2(WorkerModule.WorkerRuntime worker) {
        this.worker = worker;
    }

    @Override
    public final void a(JSObject receiver, JSArray args) {
        worker.close();
    }
}

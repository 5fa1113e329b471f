package cn.alrolin.framework;

import android.content.Context;

import com.quickjs.JSContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import rpc.RpcClient;

public final class AutoViewPlugin extends com.quickjs.Plugin {
    public final ArrayList resources;
    public final Context context;
    public final JSAutoViewEventManager eventManager;
    public final AETask task;

    public AutoViewPlugin(AETask task, Context context) {
        this.resources = new ArrayList();
        this.task = task;
        this.context = context;
        this.eventManager = new JSAutoViewEventManager();
        // Registers the event manager as the RPC handler for "onClick" and records its onClick
        // method by reflection, so the tracker can invoke it.
        if (task != null && task.tracker != null) {
            RpcClient tracker = task.tracker;
            JSAutoViewEventManager manager = this.eventManager;
            tracker.handlers.put("onClick", manager);
            for (Method method : manager.getClass().getMethods()) {
                if (method.getName().equals("onClick")) {
                    tracker.methods.put("onClick", method);
                    // This stops at the first public onClick found. It also leaves the
                    // constructor, so any code added after the loop would be skipped once a match
                    // is found.
                    return;
                }
            }
        }
    }

    @Override
    public final void close() {
        // Every element of resources must be a JsScope, or this cast fails. Scopes are closed
        // before the event manager is cleared.
        Iterator it = this.resources.iterator();
        while (it.hasNext()) {
            ((JsScope) it.next()).close();
        }
        JSAutoViewEventManager manager = this.eventManager;
        if (manager != null) {
            manager.clear();
        }
    }

    @Override
    public final void setup(JSContext jsContext) {
        jsContext.registerClass(new SwitchedRunnerCallback(this, 5), "AutoView");
    }
}

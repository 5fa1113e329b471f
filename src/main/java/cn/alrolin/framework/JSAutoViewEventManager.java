/*
 * Keeps, per view id, a JavaScript click handler and a JavaScript object for an auto view, and
 * routes clicks to the handlers. onClick queues a handler on its engine's event queue, while
 * runClickFunction calls it at once; both skip a handler whose context is released.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JSAutoViewEventManager {
    // Synchronized: a remote click (onClick) comes on the RPC thread while the script adds entries.
    private Map<String, JSFunction> mOnClickFunction = Collections.synchronizedMap(new HashMap());
    private Map<String, JSObject> mIAutoViewObjects = Collections.synchronizedMap(new HashMap());

    /**
     * A second registration for the same view id replaces the first.
     */
    public void addFunction(String viewId, JSFunction f) {
        mOnClickFunction.put(viewId, f);
    }

    public void addJSObject(String viewId, JSObject jsObject) {
        mIAutoViewObjects.put(viewId, jsObject);
    }

    public JSObject getJSObject(String viewId) {
        return mIAutoViewObjects.get(viewId);
    }

    public void deleteJSObject(String viewId) {
        mIAutoViewObjects.remove(viewId);
    }

    public void onClick(String viewId) {
        // Clicks for ids with no handler are ignored.
        if (!mOnClickFunction.containsKey(viewId)) return;

        JSFunction f = mOnClickFunction.get(viewId);
        // Same context check as invokeClick. When isReleased() returns true, nothing is queued.
        if (f.getContext().isReleased()) {
            return;
        }
        f.getQuickJS().postEventQueue(new DispatchRunnable(f, 0));
    }

    public static void runClickFunction(JSFunction f) {
        invokeClick(f);
    }

    private static void invokeClick(JSFunction f) {
        if (!f.getContext().isReleased()) {
            // Called with a null receiver and an empty argument array.
            f.call(null, new JSArray(f.getContext()));
        }
    }

    public void clear() {
        mOnClickFunction.clear();
        mIAutoViewObjects.clear();
    }
}

/*
 * Serves two script methods of a line. As a value-returning callback it fetches the child at an
 * index as a text view wrapper; as a void callback it sets the line's background color. Which one
 * runs depends on how LineWrapper.create registered it.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

public final class ChildViewFunction implements JavaVoidCallback, JavaCallback {
    public final AutoViewBuilder.LineWrapper owner;

    public ChildViewFunction(AutoViewBuilder.LineWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        AutoViewBuilder.LineWrapper line = this.owner;
        AutoViewBuilder builder = line.outer;
        try {
            // The index is the first script argument; a null id from the remote side means there
            // is no such child, and the script gets null.
            String childId = (String) builder.task.tracker.call("getChild", line.viewId, args.getInteger(0));
            if (childId != null) {
                // create reuses a cached object for this id; line.jsObject is already set, because
                // this callback is only registered after create assigns it.
                return builder.new TextViewWrapper(childId).create(line.jsObject.getContext());
            }
            return null;
        } catch (RpcException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AutoViewBuilder.LineWrapper line = this.owner;
        try {
            line.outer.task.tracker.call("setLayoutBackgroundColor", line.viewId, args.getString(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

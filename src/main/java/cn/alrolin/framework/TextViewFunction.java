/*
 * Serves two line methods. As a value-returning callback it adds a text view with the given text
 * and returns its script wrapper. As a void callback it removes the child at an index. The cast in
 * LineWrapper.create decides which one runs.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import logging.AppLogger;
import rpc.RpcException;

public final class TextViewFunction implements JavaCallback, JavaVoidCallback {
    public final AutoViewBuilder.LineWrapper owner;

    public TextViewFunction(AutoViewBuilder.LineWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        AutoViewBuilder.LineWrapper line = this.owner;
        AutoViewBuilder builder = line.outer;
        JSObject view;
        try {
            // The remote side returns the new view's id, which becomes the key of its cached
            // JSObject.
            String textId = (String) builder.task.tracker.call("addTextView", line.viewId, args.getString(0));
            AppLogger.log("addTextView return id:" + textId);
            view = builder.new TextViewWrapper(textId).create(line.jsObject.getContext());
        } catch (RpcException e) {
            e.printStackTrace();
            // A failed RPC gives the script null; the result is logged either way.
            view = null;
        }
        AppLogger.log("addTextView return jsobject:" + view);
        return view;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AutoViewBuilder.LineWrapper line = this.owner;
        try {
            // The index is the first argument; failures are printed and swallowed.
            line.outer.task.tracker.call("removeChild", line.viewId, args.getInteger(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

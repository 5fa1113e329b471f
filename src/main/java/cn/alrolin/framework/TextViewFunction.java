package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import logging.AppLogger;
import rpc.RpcException;

public final class TextViewFunction implements JavaCallback, JavaVoidCallback {
    public final AutoViewBuilder.LineWrapper owner;

    public TextViewFunction(AutoViewBuilder.LineWrapper viewWrapper) {
        this.owner = viewWrapper;
    }

    @Override
    public final Object invoke(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.LineWrapper viewWrapper = this.owner;
        AutoViewBuilder builder = viewWrapper.outer;
        JSObject create;
        try {
            String str = (String) builder.task.tracker.call("addTextView", viewWrapper.viewId, jSArray.getString(0));
            AppLogger.log("addTextView return id:" + str);
            create = builder.new TextViewWrapper(str).create(viewWrapper.jsObject.getContext());
        } catch (RpcException e) {
            e.printStackTrace();
            create = null;
        }
        AppLogger.log("addTextView return jsobject:" + create);
        return create;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.LineWrapper viewWrapper = this.owner;
        try {
            viewWrapper.outer.task.tracker.call("removeChild", viewWrapper.viewId, jSArray.getInteger(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

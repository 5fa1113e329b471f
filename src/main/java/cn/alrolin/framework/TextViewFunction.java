package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;
import com.quickjs.c0_2;

import logging.AppLogger;
import rpc.RpcException;

public final class TextViewFunction implements a0_2, c0_2 {
    public final AutoViewBuilder.ViewWrapper owner;

    public TextViewFunction(AutoViewBuilder.ViewWrapper viewWrapper) {
        this.owner = viewWrapper;
    }

    @Override
    public final Object a_6(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.ViewWrapper viewWrapper = this.owner;
        AutoViewBuilder builder = viewWrapper.outer;
        JSObject create;
        try {
            String str = (String) builder.task.tracker.call("addTextView", viewWrapper.viewId, jSArray.W(0));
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
    public final void a(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.ViewWrapper viewWrapper = this.owner;
        try {
            viewWrapper.outer.task.tracker.call("removeChild", viewWrapper.viewId, jSArray.U(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

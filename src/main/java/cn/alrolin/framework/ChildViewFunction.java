package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

public final class ChildViewFunction implements JavaVoidCallback, JavaCallback {
    public final AutoViewBuilder.LineWrapper owner;

    public ChildViewFunction(AutoViewBuilder.LineWrapper viewWrapper) {
        this.owner = viewWrapper;
    }

    @Override
    public final Object invoke(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.LineWrapper viewWrapper = this.owner;
        AutoViewBuilder builder = viewWrapper.outer;
        JSObject jSObject2 = null;
        try {
            String str = (String) builder.task.tracker.call("getChild", viewWrapper.viewId, jSArray.getInteger(0));
            if (str != null) {
                return builder.new TextViewWrapper(str).create(viewWrapper.jsObject.getContext());
            }
            return null;
        } catch (RpcException e) {
            e.printStackTrace();
            return jSObject2;
        }
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        AutoViewBuilder.LineWrapper viewWrapper = this.owner;
        try {
            viewWrapper.outer.task.tracker.call("setLayoutBackgroundColor", viewWrapper.viewId, jSArray.getString(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

public final class ViewSizeCallback implements JavaVoidCallback {
    public final int opcode;
    public final AutoViewBuilder.TextViewWrapper owner;

    public ViewSizeCallback(AutoViewBuilder.TextViewWrapper textViewWrapper, int i) {
        this.opcode = i;
        this.owner = textViewWrapper;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        int i = this.opcode;
        String str = this.owner.viewId;
        switch (i) {
            case 0:
                try {
                    this.owner.outer.task.tracker.call("setTextSize", str, jSArray.getInteger(0));
                    return;
                } catch (RpcException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    this.owner.outer.task.tracker.call("childSetSize", str, jSArray.getInteger(0), jSArray.getInteger(1));
                    return;
                } catch (RpcException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}

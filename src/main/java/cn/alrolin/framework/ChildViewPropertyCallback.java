package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

public final class ChildViewPropertyCallback implements JavaVoidCallback {
    public final int opcode;
    public final AutoViewBuilder.TextViewWrapper owner;

    public ChildViewPropertyCallback(AutoViewBuilder.TextViewWrapper textViewWrapper, int i) {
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
                    this.owner.outer.task.tracker.call("childSetBackgroundColor", str, jSArray.getString(0));
                    return;
                } catch (RpcException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    this.owner.outer.task.tracker.call("setMargins", str, jSArray.getInteger(0), jSArray.getInteger(1), jSArray.getInteger(2), jSArray.getInteger(3));
                    return;
                } catch (RpcException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}

package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import rpc.RpcClient;
import rpc.RpcException;

public final class LayoutViewFunction implements JavaCallback {
    public final int kind;
    public final JSObject autoViewObject;
    public final RpcClient invoker;
    public final AutoViewBuilder owner;

    public LayoutViewFunction(AutoViewBuilder owner, RpcClient invoker, JSObject autoViewObject, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.invoker = invoker;
        this.autoViewObject = autoViewObject;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        // Kind 0 returns the title bar, which is created on the first success and then cached on
        // the builder. Any other kind adds a new line on every call.
        switch (kind) {
            case 0:
                owner.getClass();
                try {
                    if (owner.titleBarObject == null) {
                        // The RPC runs before titleBarObject is assigned, so a failed call leaves it
                        // null and the next call tries again.
                        owner.new TitleBarWrapper((String) invoker.call("getTitleBar", owner.id)).bind(owner.titleBarObject = new JSObject(autoViewObject.getContext()));
                    }
                    return owner.titleBarObject;
                } catch (RpcException e) {
                    e.printStackTrace();
                    return owner.titleBarObject;
                }
            default:
                owner.getClass();
                try {
                    return owner.new LineWrapper((String) invoker.call("addLine", owner.id)).create(autoViewObject.getContext());
                } catch (RpcException e) {
                    e.printStackTrace();
                    // On RpcException the script receives null.
                    return null;
                }
        }
    }
}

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
        int i = kind;
        AutoViewBuilder autoViewBuilder = owner;
        RpcClient rpcClient = invoker;
        JSObject titleBar = null;
        // Kind 0 returns the title bar, which is created on the first success and then cached on
        // the builder. Any other kind adds a new line on every call.
        switch (i) {
            case 0:
                autoViewBuilder.getClass();
                try {
                    if (autoViewBuilder.titleBarObject == null) {
                        // The RPC runs before titleBarObject is assigned, so a failed call leaves it
                        // null and the next call tries again.
                        autoViewBuilder.new TitleBarWrapper((String) rpcClient.call("getTitleBar", autoViewBuilder.id)).bind(autoViewBuilder.titleBarObject = new JSObject(autoViewObject.getContext()));
                    }
                    return autoViewBuilder.titleBarObject;
                } catch (RpcException e) {
                    e.printStackTrace();
                    return autoViewBuilder.titleBarObject;
                }
            default:
                autoViewBuilder.getClass();
                try {
                    JSObject line = autoViewBuilder.new LineWrapper((String) rpcClient.call("addLine", autoViewBuilder.id)).create(autoViewObject.getContext());
                    return line;
                } catch (RpcException e) {
                    e.printStackTrace();
                    // On RpcException the script receives null.
                    return titleBar;
                }
        }
    }
}

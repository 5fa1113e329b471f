package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import rpc.RpcClient;
import rpc.RpcException;

public final class ViewAddFunction implements JavaCallback {
    public final int kind;
    public final JSObject autoViewObject;
    public final RpcClient invoker;
    public final AutoViewBuilder owner;

    public ViewAddFunction(AutoViewBuilder owner, RpcClient invoker, JSObject autoViewObject, int kind) {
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
        JSObject jSObject2 = null;
        switch (i) {
            // Kind 0 adds an image view from a string and two ints (arguments 0 to 2). Other kinds
            // fetch an existing line by the index in argument 0. Both give null on RpcException.
            case 0:
                autoViewBuilder.getClass();
                try {
                    jSObject2 = autoViewBuilder.new TextViewWrapper((String) rpcClient.call("autoViewAddImageView", autoViewBuilder.id, args.getString(0), args.getInteger(1), args.getInteger(2))).create(this.autoViewObject.getContext());
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                return jSObject2;
            default:
                autoViewBuilder.getClass();
                try {
                    String line = (String) rpcClient.call("getLine", autoViewBuilder.id, args.getInteger(0));
                    // A null line from the RPC means there is no such line, and null goes back to
                    // the script.
                    if (line != null) {
                        jSObject2 = new JSObject(autoViewObject.getContext());
                        jSObject2 = autoViewBuilder.new LineWrapper(line).create(autoViewObject.getContext());
                    }
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                return jSObject2;
        }
    }
}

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
        JSObject result = null;
        switch (kind) {
            // Kind 0 adds an image view from a string and two ints (arguments 0 to 2). Other kinds
            // fetch an existing line by the index in argument 0. Both give null on RpcException.
            case 0:
                owner.getClass();
                try {
                    result = owner.new TextViewWrapper((String) invoker.call("autoViewAddImageView", owner.id, args.getString(0), args.getInteger(1), args.getInteger(2))).create(this.autoViewObject.getContext());
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                return result;
            default:
                owner.getClass();
                try {
                    String line = (String) invoker.call("getLine", owner.id, args.getInteger(0));
                    // A null line from the RPC means there is no such line, and null goes back to
                    // the script.
                    if (line != null) {
                        result = new JSObject(autoViewObject.getContext());
                        result = owner.new LineWrapper(line).create(autoViewObject.getContext());
                    }
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                return result;
        }
    }
}

/*
 * Forwards window commands from a script to a remote window service. Each kind sends one RPC call
 * naming the builder's window id, with integer arguments read from the script where needed.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import rpc.RpcClient;
import rpc.RpcException;

public final class WindowActionBinding implements com.quickjs.JavaVoidCallback {
    public final int kind;
    public final AutoViewBuilder owner;
    public final RpcClient client;

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // The id is read at call time, so the builder's current id is the one sent.
        AutoViewBuilder builder = this.owner;
        switch (this.kind) {
            case 0:
                // RPC failures are printed and not raised into the script, which sees a normal
                // return.
                try {
                    this.client.call("show", builder.id);
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // move takes the first two arguments as a position, setSize below takes them
                    // as width and height, and removeFlag takes one.
                    this.client.call("move", builder.id, args.getInteger(0), args.getInteger(1));
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    this.client.call("removeFlag", builder.id, args.getInteger(0));
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    this.client.call("setSize", builder.id, args.getInteger(0), args.getInteger(1));
                } catch (RpcException e) {
                    e.printStackTrace();
                }
        }

    }

    public WindowActionBinding(AutoViewBuilder owner, RpcClient client, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.client = client;
    }
}

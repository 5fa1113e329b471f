/*
 * Forwards a text view wrapper's background color or margins to the remote view over RPC, with the
 * opcode fixed at registration: TextViewWrapper.create passes 0 for setBackgroundColor and 1 for
 * setMargins.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

public final class ChildViewPropertyCallback implements JavaVoidCallback {
    public final int opcode;
    public final AutoViewBuilder.TextViewWrapper owner;

    public ChildViewPropertyCallback(AutoViewBuilder.TextViewWrapper owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        String viewId = this.owner.viewId;
        // Any opcode other than 0 takes the margins branch.
        switch (this.opcode) {
            case 0:
                try {
                    this.owner.outer.task.tracker.call("childSetBackgroundColor", viewId, args.getString(0));
                    return;
                } catch (RpcException e) {
                    // RPC failures are printed and swallowed, so the script call returns normally.
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    // Sends the first four integer arguments in the order the script gave them.
                    this.owner.outer.task.tracker.call("setMargins", viewId, args.getInteger(0), args.getInteger(1), args.getInteger(2), args.getInteger(3));
                    return;
                } catch (RpcException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}

package callbacks;

import cn.alrolin.framework.AutoViewBuilder;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

import rpc.RpcException;

/**
 * setTextColor(color) of a remote title bar (kind 2): sent to the app over RPC.
 */
public final class OwnerHandler implements c0_2 {
    public final AutoViewBuilder.TitleBarWrapper owner;
    public final int kind;

    public OwnerHandler(AutoViewBuilder.TitleBarWrapper owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void a(JSObject receiver, JSArray args) {
        try {
            owner.tracker.call("setTextColor", owner.viewId, args.W(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

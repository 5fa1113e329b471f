/*
 * Forwards a script's setTextColor call to the app over RPC. The first argument is sent as a
 * string, addressed by the title bar's view id.
 */
package callbacks;

import cn.alrolin.framework.AutoViewBuilder;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

/**
 * setTextColor(color) of a remote title bar (kind 2): sent to the app over RPC.
 */
public final class TitleBarTextColorFunction implements JavaVoidCallback {
    public final AutoViewBuilder.TitleBarWrapper owner;
    public final int kind;

    public TitleBarTextColorFunction(AutoViewBuilder.TitleBarWrapper owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        try {
            owner.tracker.call("setTextColor", owner.viewId, args.getString(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}

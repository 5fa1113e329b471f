/*
 * JS callback that forwards to the remote side through RpcClient, keyed by owner.id. Mode 0 sends
 * addFlag with the integer argument, and any other mode sends removeLine. RPC failures are only
 * printed.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import rpc.RpcClient;
import rpc.RpcException;

public final class FlagFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject receiver, JSArray args) {
	switch (mode) {
    	case 0:
    		try {
				bridge.call("addFlag", owner.id, args.getInteger(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				String jsid = (String) bridge.call("removeLine", owner.id, args.getInteger(0));
				// A non-null reply is taken as the removed line's JS id, and its JS object is
				// dropped from the event manager. A null reply skips that step.
				if (jsid != null) {
					owner.eventManager.deleteJSObject(jsid);
				}
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
	}
}


private final AutoViewBuilder owner;
private final RpcClient bridge;
private final int mode;

public FlagFunction (AutoViewBuilder owner, RpcClient bridge, int mode) {
	this.mode = mode;
	this.owner = owner;
	this.bridge = bridge;
}

}

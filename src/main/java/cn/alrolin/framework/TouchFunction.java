package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import rpc.RpcClient;
import rpc.RpcException;

/**
 * Mode 0 sends setTouchable with args.getBoolean(0); any other mode asks the remote side to close
 * the view identified by owner.id.
 */
public final class TouchFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject receiver, JSArray args) {
	// RPC failures are only printed, so the JS caller never sees an error.
	switch (mode) {
		case 0:
			try {
				bridge.call("setTouchable", owner.id, args.getBoolean(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				bridge.call("close", owner.id);
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
	}
}


private final AutoViewBuilder owner;
private final RpcClient bridge;
private final int mode;

public TouchFunction (AutoViewBuilder owner, RpcClient bridge, int mode) {
	this.mode = mode;
	this.owner = owner;
	this.bridge = bridge;
}

}

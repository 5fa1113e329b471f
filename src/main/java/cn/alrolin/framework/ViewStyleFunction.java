package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import rpc.RpcException;

/**
 * Mode 0 sends setTextColor, mode 1 registers a JS callback under viewId, and any other mode sends
 * setChildVisibility.
 */
public final class ViewStyleFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject receiver, JSArray args) {
	switch (mode) {
		case 0:
			try {
				owner.outer.task.tracker.call("setTextColor", owner.viewId, args.getString(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Throws ClassCastException when args.getObject(0) is not a JSFunction.
			JSFunction function = (JSFunction) args.getObject(0);
    		owner.outer.eventManager.addFunction(owner.viewId, function);
    		break;
		default:
			try {
				owner.outer.task.tracker.call("setChildVisibility", owner.viewId, args.getBoolean(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
	}
	
}

public ViewStyleFunction (AutoViewBuilder.TextViewWrapper owner, int mode) {
	this.mode = mode;
	this.owner = owner;
}


private final int mode;
private final AutoViewBuilder.TextViewWrapper owner;

}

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
public void invokeVoid(JSObject p1, JSArray p2) {
	switch (mode) {
		case 0:
			try {
				owner.outer.task.tracker.call("setTextColor", owner.viewId, p2.getString(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Throws ClassCastException when p2.V(0) is not a JSFunction.
			JSFunction function = (JSFunction) p2.getObject(0);
    		owner.outer.eventManager.addFunction(owner.viewId, function);
    		break;
		default:
			try {
				owner.outer.task.tracker.call("setChildVisibility", owner.viewId, p2.getBoolean(0));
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

/*
 * JS callback that asks the remote side through RpcClient to add a text view to this builder's
 * view, then wraps the returned id in a TextViewWrapper and builds its JS object. It returns null
 * when the RPC call throws.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import rpc.RpcClient;
import rpc.RpcException;

public final class AddTextViewFunction implements com.quickjs.JavaCallback {

@Override
public Object invoke(JSObject receiver, JSArray args) {
	JSObject view = null;
	try {
		// The first JS argument is sent as the text. The reply is cast to String, and a
		// ClassCastException from that cast is not caught here.
		String textId = (String) bridge.call("autoViewAddTextView", owner.id, args.getString(0));
		AutoViewBuilder.TextViewWrapper wrapper = owner.new TextViewWrapper(textId);
		view = wrapper.create(autoViewObject.getContext());
	} catch (RpcException e) {
		e.printStackTrace();
	}
	return view;
}


private final AutoViewBuilder owner;
private final RpcClient bridge;
private final JSObject autoViewObject;

public AddTextViewFunction (AutoViewBuilder owner, RpcClient bridge,  JSObject autoViewObject) {
	this.owner = owner;
	this.bridge = bridge;
	this.autoViewObject = autoViewObject;
}

}

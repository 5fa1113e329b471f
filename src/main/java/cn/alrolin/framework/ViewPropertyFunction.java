/*
 * JS callback that sends view changes to the remote side through owner.outer.task.tracker, naming
 * the target by viewId. Arguments are read in order: setText takes one string, setImage takes a
 * string and two integers, and setStroke takes a string and an integer. Each RPC failure is only
 * printed, so the JS caller sees no error.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import rpc.RpcException;

/**
 * Forwards setText, setImage or setStroke for one text view, keyed by owner.viewId. Mode 2 and
 * unknown modes both send setStroke.
 */
public final class ViewPropertyFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject receiver, JSArray args) {
	switch (mode) {
        case 0:
            try {
				owner.outer.task.tracker.call("setText", owner.viewId, args.getString(0));
			} catch (RpcException e) {
				e.printStackTrace();
			}
            break;
		case 1:
            try {
				owner.outer.task.tracker.call("setImage", owner.viewId, args.getString(0), args.getInteger(1), args.getInteger(2));
			} catch (RpcException e) {
				e.printStackTrace();
			}
            break;
		case 2:
        default:
            try {
				owner.outer.task.tracker.call("setStroke", owner.viewId, args.getString(0), args.getInteger(1));
			} catch (RpcException e) {
				e.printStackTrace();
			}
            break;

    }
}

public ViewPropertyFunction (AutoViewBuilder.TextViewWrapper owner, int mode) {
	this.mode = mode;
	this.owner = owner;
}


private final int mode;
private final AutoViewBuilder.TextViewWrapper owner;

}

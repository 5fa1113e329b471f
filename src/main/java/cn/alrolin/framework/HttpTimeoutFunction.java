package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

// JS-facing callback that sets an integer property on its owner object.
public final class HttpTimeoutFunction implements JavaVoidCallback {
    public final JsHttpBridge owner;

    public HttpTimeoutFunction(JsHttpBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        if (args.length() <= 0) {
            return;
        }
        this.owner.timeout = args.getInteger(0);
    }
}

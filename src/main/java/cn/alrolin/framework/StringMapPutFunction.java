/*
 * Adds one request header for JsHttpBridge, taking the first argument as the name and the second
 * as the value; a repeated name replaces the earlier value.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import java.util.HashMap;

public final class StringMapPutFunction implements JavaVoidCallback {
    public final JsHttpBridge owner;

    public StringMapPutFunction(JsHttpBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // The map is created before the argument check, so even a call with fewer than two
        // arguments leaves an empty map behind.
        if (owner.headers == null) {
            owner.headers = new HashMap<>();
        }
        if (args.length() < 2) {
            return;
        }
        this.owner.headers.put(args.getString(0), args.getString(1));
    }
}

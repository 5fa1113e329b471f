package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import java.util.HashMap;

public final class StringMapPutFunction implements JavaVoidCallback {
    public final JsHttpBridge owner;

    public StringMapPutFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        JsHttpBridge jsHttpBridge = this.owner;
        if (jsHttpBridge.headers == null) {
            jsHttpBridge.headers = new HashMap<>();
        }
        if (jSArray.length() < 2) {
            return;
        }
        this.owner.headers.put(jSArray.getString(0), jSArray.getString(1));
    }
}

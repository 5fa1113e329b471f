package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

import java.util.HashMap;

public final class StringMapPutFunction implements c0_2 {
    public final JsHttpBridge owner;

    public StringMapPutFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final void a(JSObject jSObject, JSArray jSArray) {
        JsHttpBridge jsHttpBridge = this.owner;
        if (jsHttpBridge.headers == null) {
            jsHttpBridge.headers = new HashMap<>();
        }
        if (jSArray.Y() < 2) {
            return;
        }
        this.owner.headers.put(jSArray.W(0), jSArray.W(1));
    }
}

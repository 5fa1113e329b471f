package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

// JS-facing callback that sets an integer property on its owner object.
public final class IndexSetFunction implements c0_2 {
    public final JsHttpBridge owner;

    public IndexSetFunction(JsHttpBridge jsHttpBridge) {
        this.owner = jsHttpBridge;
    }

    @Override
    public final void a(JSObject jSObject, JSArray jSArray) {
        if (jSArray.Y() <= 0) {
            return;
        }
        this.owner.timeout = jSArray.U(0);
    }
}

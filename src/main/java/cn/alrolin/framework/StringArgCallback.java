package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import cn.alrolin.ltlibrary.AppUtils;

import floating.ViewComponents;

public final class StringArgCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public StringArgCallback(JSAutoView.ViewProxy viewProxy, int i) {
        this.opcode = i;
        this.owner = viewProxy;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        switch (this.opcode) {
            case 0:
                if (this.owner.viewInfo instanceof ViewComponents.ButtonComponent) {
                    String text = jSArray.getString(0);
                    int coordX = jSArray.getInteger(1);
                    int coordY = jSArray.getInteger(2);
                    AppUtils.runOnMain(new DeferredCallTask(coordX, coordY, 1, this.owner, text), true);
                    return;
                }
                return;
            default:
                AppUtils.runOnMain(new androidx.lifecycle.a_2(5, this.owner, jSArray.getString(0)), true);
                return;
        }
    }
}

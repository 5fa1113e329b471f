package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

import cn.alrolin.ltlibrary.AppUtils;

import floating.ViewComponents;

public final class StringArgCallback implements c0_2 {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public StringArgCallback(JSAutoView.ViewProxy viewProxy, int i) {
        this.opcode = i;
        this.owner = viewProxy;
    }

    @Override
    public final void a(JSObject jSObject, JSArray jSArray) {
        switch (this.opcode) {
            case 0:
                if (this.owner.viewInfo instanceof ViewComponents.ButtonComponent) {
                    String text = jSArray.W(0);
                    int coordX = jSArray.U(1);
                    int coordY = jSArray.U(2);
                    AppUtils.runOnMain(new DeferredCallTask(coordX, coordY, 1, this.owner, text), true);
                    return;
                }
                return;
            default:
                AppUtils.runOnMain(new androidx.lifecycle.a_2(5, this.owner, jSArray.W(0)), true);
                return;
        }
    }
}

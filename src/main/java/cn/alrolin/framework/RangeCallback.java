package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import floating.ViewComponents;

public final class RangeCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public RangeCallback(JSAutoView.ViewProxy viewProxy, int i) {
        this.opcode = i;
        this.owner = viewProxy;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        switch (this.opcode) {
            case 0:
                if (this.owner.viewInfo instanceof ViewComponents.TextItem) {
                    AppUtils.runOnMain(new FlagTask(this.owner, jSArray.getInteger(0), 2), true);
                    return;
                }
                return;
            default:
                AppUtils.runOnMain(new LayoutTask(this.owner, jSArray.getInteger(0), jSArray.getInteger(1), 2), true);
                return;
        }
    }
}

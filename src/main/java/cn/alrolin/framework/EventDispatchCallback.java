package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import floating.ViewComponents;

public final class EventDispatchCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public EventDispatchCallback(JSAutoView.ViewProxy viewProxy, int i) {
        this.opcode = i;
        this.owner = viewProxy;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        switch (this.opcode) {
            case 0:
                if (this.owner.viewInfo instanceof ViewComponents.TextItem) {
                    AppUtils.runOnMain(new ViewUpdateRunnable(this.owner, jSArray.getString(0), 4), true);
                    return;
                }
                return;
            case 1:
                AppUtils.runOnMain(new SetMarginsTask(this.owner.viewInfo, jSArray.getInteger(0), jSArray.getInteger(1), jSArray.getInteger(2), jSArray.getInteger(3)), true);
                return;
            default:
                JSAutoView.ViewProxy viewProxy = this.owner;
                boolean z = jSArray.getBoolean(0);
                AppUtils.runOnMain(new ViewUpdater(2, viewProxy, z), true);
                return;
        }
    }
}

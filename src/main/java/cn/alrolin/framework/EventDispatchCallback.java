/*
 * Handles three view proxy script methods by opcode. Each reads its arguments on the calling
 * thread and posts the change to the main thread through AppUtils.runOnMain, so the JSArray is
 * never touched there.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import floating.ViewComponents;

public final class EventDispatchCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public EventDispatchCallback(JSAutoView.ViewProxy owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (this.opcode) {
            case 0:
                // Opcode 0 acts only on text items; for any other view the call is silently
                // dropped.
                if (this.owner.viewInfo instanceof ViewComponents.TextItem) {
                    AppUtils.runOnMain(new ViewUpdateRunnable(this.owner, args.getString(0), 4), true);
                    return;
                }
                return;
            case 1:
                // Passes the four integer margins in script order.
                AppUtils.runOnMain(new SetMarginsTask(this.owner.viewInfo, args.getInteger(0), args.getInteger(1), args.getInteger(2), args.getInteger(3)), true);
                return;
            default:
                JSAutoView.ViewProxy viewProxy = this.owner;
                // Opcode 2, and any value other than 0 and 1, reads a boolean as the visibility
                // flag.
                boolean visible = args.getBoolean(0);
                AppUtils.runOnMain(new ViewUpdater(2, viewProxy, visible), true);
                return;
        }
    }
}

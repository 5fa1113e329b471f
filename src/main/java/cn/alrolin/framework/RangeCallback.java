/*
 * Handles two view proxy script methods by opcode, reading integer arguments on the calling thread
 * and posting the change to the main thread. Opcode 0 applies only when the view is a text item
 * and is otherwise dropped. Any other opcode passes the first two integers to a LayoutTask.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import floating.ViewComponents;

public final class RangeCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public RangeCallback(JSAutoView.ViewProxy owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (this.opcode) {
            case 0:
                if (this.owner.viewInfo instanceof ViewComponents.TextItem) {
                    AppUtils.runOnMain(new FlagTask(this.owner, args.getInteger(0), 2), true);
                    return;
                }
                return;
            default:
                AppUtils.runOnMain(new LayoutTask(this.owner, args.getInteger(0), args.getInteger(1), 2), true);
                return;
        }
    }
}

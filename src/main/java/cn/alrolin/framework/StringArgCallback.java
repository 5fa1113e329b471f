/*
 * Handles two view proxy script methods by opcode, reading the arguments on the calling thread and
 * posting the work to the main thread.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import cn.alrolin.automationlib.SwitchedRunnable;
import cn.alrolin.ltlibrary.AppUtils;

import floating.ViewComponents;

public final class StringArgCallback implements JavaVoidCallback {
    public final int opcode;
    public final JSAutoView.ViewProxy owner;

    public StringArgCallback(JSAutoView.ViewProxy owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (this.opcode) {
            case 0:
                // Opcode 0 applies only to button views, reading the source, then the width, then
                // the height; for other views the call is dropped.
                if (this.owner.viewInfo instanceof ViewComponents.ButtonComponent) {
                    String src = args.getString(0);
                    int width = args.getInteger(1);
                    int height = args.getInteger(2);
                    AppUtils.runOnMain(new DeferredCallTask(width, height, 1, this.owner, src), true);
                    return;
                }
                return;
            default:
                // Any other opcode passes the single string argument on.
                AppUtils.runOnMain(new SwitchedRunnable(5, this.owner, args.getString(0)), true);
                return;
        }
    }
}

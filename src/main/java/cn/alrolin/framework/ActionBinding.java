/*
 * Bridges script calls to window work. invokeVoid picks an action by kind and hands it, with the
 * owning view, to a task that runs on the main thread. run supplies a result to AppUtils callers.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import androidx.arch.core.executor.ArchTaskExecutor;

public final class ActionBinding implements com.quickjs.JavaVoidCallback, AppUtils.ResultSupplier {

    public final int kind;
    public final JSAutoView owner;

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // Kind 0, and any kind other than 0 or 1, reads an integer from the first argument. Kind 1
        // uses no arguments.
        switch (kind) {
            case 0: {
                int value = args.getInteger(0);
                AppUtils.runOnMain(new FlagTask(owner, value, 1), true);
                break;
            }
            case 1:
                ArchTaskExecutor.getInstance().postToMainThread(new ShowWindowTask(owner, 3));
                break;
            default: {
                int value = args.getInteger(0);
                ArchTaskExecutor.getInstance().postToMainThread(new DragWithTask(owner, value, 2));
            }
        }
    }

    public ActionBinding(JSAutoView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Kind 3: a new line of the window (addLine), made on the main thread. */
    @Override
    public final Object run() {
        return owner.dialog.createBox();
    }
}

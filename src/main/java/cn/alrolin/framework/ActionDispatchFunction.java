package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import cn.alrolin.ltlibrary.AppUtils;
import androidx.arch.core.executor.ArchTaskExecutor;

public final class ActionDispatchFunction implements JavaVoidCallback {

    public final int kind;
    public final JSAutoView owner;

    public ActionDispatchFunction(JSAutoView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (kind) {
            // Kind 0 runs the size update on the main thread with arguments 0 and 1. Other kinds
            // queue DragWithOrClearFlagTask on the main thread with argument 0.
            case 0:
                owner.getClass();
                AppUtils.runOnMain(new SizeUpdateTask(owner, args.getInteger(0), args.getInteger(1), 1), true);
                return;
            default:
                owner.getClass();
                ArchTaskExecutor.getInstance().postToMainThread(new DragWithOrClearFlagTask(owner, args.getInteger(0), 1));
                return;
        }
    }
}

package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import androidx.arch.core.executor.ArchTaskExecutor;

/**
 * Both branches post to the main thread instead of running inline, so the change applies after
 * this call returns.
 */
public final class PostEventFunction implements JavaVoidCallback {
    public final int kind;
    public final JSAutoView owner;

    public PostEventFunction(JSAutoView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (kind) {
            // Kind 0 reads argument 0 as a boolean, and every other kind reads it as an int.
            case 0:
                owner.getClass();
                ArchTaskExecutor.getInstance().postToMainThread(new SetTouchableTask(owner, args.getBoolean(0)));
                break;
            default:
                owner.getClass();
                ArchTaskExecutor.getInstance().postToMainThread(new SetFlagTask(owner, args.getInteger(0)));
                break;
        }
    }
}

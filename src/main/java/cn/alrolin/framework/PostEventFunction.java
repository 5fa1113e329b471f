package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

import executor.MainThreadExecutor;

/**
 * Both branches post to the main thread instead of running inline, so the change applies after
 * this call returns.
 */
public final class PostEventFunction implements JavaVoidCallback {
    public final int kind;
    public final JSAutoView owner;

    public PostEventFunction(JSAutoView jSAutoView, int i) {
        kind = i;
        owner = jSAutoView;
    }

    @Override
    public final void invokeVoid(JSObject jSObject, JSArray jSArray) {
        int i = kind;
        JSAutoView jSAutoView = owner;
        switch (i) {
            // Kind 0 reads argument 0 as a boolean, and every other kind reads it as an int.
            case 0:
                jSAutoView.getClass();
                MainThreadExecutor.getInstance().postToMainThread(new SetTouchableTask(jSAutoView, jSArray.getBoolean(0)));
                break;
            default:
                jSAutoView.getClass();
                MainThreadExecutor.getInstance().postToMainThread(new SetFlagTask(jSAutoView, jSArray.getInteger(0)));
                break;
        }
    }
}

package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

/**
 * setVisibility(visible) of the local title bar (kind 1): shown, or GONE.
 */
public final class TitleBarFunction implements JavaVoidCallback {
    public final JSAutoView.TitleBarProxy owner;
    public final int kind;

    public TitleBarFunction(JSAutoView.TitleBarProxy owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AppUtils.runOnMain(new VisibilityRunnable(owner, args.getBoolean(0)), true);
    }
}

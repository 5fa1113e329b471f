package dispatch;

import cn.alrolin.framework.JSAutoView;
import cn.alrolin.framework.ViewUpdateRunnable2;
import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

/**
 * setTitle(text) of the local title bar (kind 1).
 */
public final class TitleDispatcher implements JavaVoidCallback {
    public final JSAutoView.LineHolder owner;
    public final int kind;

    public TitleDispatcher(JSAutoView.LineHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AppUtils.runOnMain(new ViewUpdateRunnable2(owner, args.getString(0), 1), true);
    }
}

/*
 * Forwards a JS setTitle call to the title bar by handing the text and the owner proxy to a
 * TitleBarTextTask run on the main thread.
 */
package dispatch;

import cn.alrolin.framework.JSAutoView;
import cn.alrolin.framework.TitleBarTextTask;
import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

/**
 * setTitle(text) of the local title bar (kind 1).
 */
public final class TitleDispatcher implements JavaVoidCallback {
    public final JSAutoView.TitleBarProxy owner;
    public final int kind;

    public TitleDispatcher(JSAutoView.TitleBarProxy owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // The first JS argument is read here, on the calling thread, before the task is posted.
        AppUtils.runOnMain(new TitleBarTextTask(owner, args.getString(0), 1), true);
    }
}

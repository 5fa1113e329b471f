/*
 * Maps a script call to main-thread work for its view: kind 0 posts a close task, and any other
 * kind reads a width and a height and runs a layout task with them.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import androidx.arch.core.executor.ArchTaskExecutor;

public final class ActionCallback implements com.quickjs.JavaVoidCallback {
    public final JSAutoView owner;
    public final int kind;

    public ActionCallback(JSAutoView owner, int kind) {
        this.kind = kind;
        this.owner = owner;

    }

    @Override
    public final void invokeVoid(final JSObject receiver, final JSArray args) {
        switch (kind) {
            case 0:
                ArchTaskExecutor.getInstance().postToMainThread(new CloseTask(owner, 5));
                break;
            default: {
                // Arguments 0 and 1 must be present as integers, and they are passed on as width
                // then height.
                int width = args.getInteger(0);
                int height = args.getInteger(1);
                AppUtils.runOnMain(new LayoutTask(owner, width, height, 1), true);
            }
        }
    }
}

package cn.alrolin.framework;

import com.quickjs.JSContext;
import com.quickjs.JSObject;

/**
 * The script's image object (global "image") for the task it runs for.
 */
public final class ImageScriptBridge extends JSObject {
    public final AETask task;

    public ImageScriptBridge(AETask task, JSContext context) {
        super(context);
        this.task = task;
    }
}

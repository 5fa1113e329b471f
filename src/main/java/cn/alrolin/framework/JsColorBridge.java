package cn.alrolin.framework;

import com.quickjs.JSContext;
import com.quickjs.JSObject;

/**
 * The script's color object (global "color") for the task it runs for.
 */
public final class JsColorBridge extends JSObject {
    public final AETask task;

    public JsColorBridge(AETask task, JSContext context) {
        super(context);
        this.task = task;
    }
}

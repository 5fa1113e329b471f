package cn.alrolin.framework;

import com.quickjs.JSContext;
import com.quickjs.JSObject;

/**
 * The script's color object (global "color") for the task it runs for.
 */
public final class JsImageBridge extends JSObject {
    public final AETask task;

    public JsImageBridge(AETask task, JSContext context) {
        super(context);
        this.task = task;
    }
}

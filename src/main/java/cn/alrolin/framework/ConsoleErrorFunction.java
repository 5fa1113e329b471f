package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

/**
 * console.error: forwards the arguments to JSConsole.dispatchLog with level 5.
 */
public final class ConsoleErrorFunction implements com.quickjs.JavaVoidCallback {
    public final JSConsole owner;

    public ConsoleErrorFunction(JSConsole owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject thisObj, JSArray args) {
        JSConsole.dispatchLog(owner, args, 5);
    }
}

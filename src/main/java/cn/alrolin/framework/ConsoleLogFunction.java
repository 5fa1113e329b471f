package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

/**
 * console.log: forwards the arguments to JSConsole.dispatchLog with level 1, the level auto.log
 * also reports.
 */
public final class ConsoleLogFunction implements com.quickjs.JavaVoidCallback {
    public final JSConsole owner;

    public ConsoleLogFunction(JSConsole owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        JSConsole.dispatchLog(owner, args, 1);
    }
}

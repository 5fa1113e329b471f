/*
 * Backs console.warn for scripts, handing the arguments to the shared console formatter, which
 * sends nothing when no arguments are given.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

/**
 * console.warn: forwards the arguments to JSConsole.dispatchLog with level 4.
 */
public final class ConsoleWarnFunction implements com.quickjs.JavaVoidCallback {
    public final JSConsole owner;

    public ConsoleWarnFunction(JSConsole owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject thisObj, JSArray args) {
        // Level 4 ranks above info (3) and debug (2).
        JSConsole.dispatchLog(owner, args, 4);
    }
}

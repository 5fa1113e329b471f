package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class ConsoleInfoFunction implements com.quickjs.JavaVoidCallback {
    public final JSConsole owner;

    public ConsoleInfoFunction(JSConsole console) {
        this.owner = console;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // Level 3 is used here (console.info); console.debug passes 2 to the same method.
        JSConsole.dispatchLog(this.owner, args, 3);
    }
}

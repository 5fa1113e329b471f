package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class ConsoleDebugFunction implements com.quickjs.JavaVoidCallback {
    public final JSConsole owner;

    public ConsoleDebugFunction(JSConsole console) {
        this.owner = console;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // Level 2 is used here (console.debug); console.info passes 3 to the same method.
        JSConsole.dispatchLog(this.owner, args, 2);
    }
}

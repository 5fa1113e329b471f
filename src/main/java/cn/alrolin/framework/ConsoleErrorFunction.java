package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

public final class ConsoleErrorFunction implements com.quickjs.c0_2 {
    public final JSConsole viewTask;

    public ConsoleErrorFunction(JSConsole console) {
        this.viewTask = console;
    }

    @Override
    public final void a(JSObject receiver, JSArray args) {
        // Level 3 marks errors; console.log passes 2 to the same method.
        JSConsole.log(this.viewTask, args, 3);
    }
}

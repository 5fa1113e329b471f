package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.c0_2;

public final class TimeoutFunction implements c0_2 {

    @Override
    public void a(JSObject jsObject, JSArray jsArray) {
        // Argument 0 must be a function, and argument 1 is taken as the delay in milliseconds.
        JSFunction jsFunction = (JSFunction) jsArray.V(0);
        long delayMs = (long) jsArray.T(1);
        // Each call starts its own sleeping thread.
        new Thread(new DelayedCallbackTask(delayMs, jsFunction, jsArray)).start();
    }
}

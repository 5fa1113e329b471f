/*
 * Backs a script-side setTimeout. Argument 0 is the callback, and argument 1 is the delay in
 * milliseconds, cut to a long. Each call starts its own thread.
 */
package app.script;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;

public final class TimeoutFunction implements JavaVoidCallback {

    @Override
    public void invokeVoid(JSObject jsObject, JSArray jsArray) {
        JSFunction jsFunction = (JSFunction) jsArray.getObject(0);
        long delayMs = (long) jsArray.getDouble(1);
        // The whole argument array goes along as args, including the callback and the delay.
        new Thread(new DelayedCallbackTask(delayMs, jsFunction, jsArray)).start();
    }
}

package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's JavaVoidCallback (R8 name c0_2): a Java function that
 * JS calls for its effect; JS gets undefined. Also the callback of JSContext.z (registerClass),
 * called with the new object and the constructor's arguments. Runs over Rhino (see QuickJS).
 */
public interface c0_2 {
    void a(JSObject receiver, JSArray args);
}

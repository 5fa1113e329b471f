package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's JavaVoidCallback: a Java function that JS calls for
 * its effect; JS gets undefined. Also the callback of JSContext.registerClass, called with the new object and the constructor's arguments. Runs over Rhino (see QuickJS).
 */
public interface JavaVoidCallback {
    void invokeVoid(JSObject receiver, JSArray args);
}

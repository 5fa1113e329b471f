package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's JavaCallback: a Java function that JS calls and whose
 * return value goes back to JS. The binding's native library does not load off Android; this
 * stand-in runs over Rhino (see QuickJS).
 */
public interface JavaCallback {
    Object invoke(JSObject receiver, JSArray args);
}

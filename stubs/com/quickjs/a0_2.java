package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's JavaCallback (R8 name a0_2): a Java function that JS
 * calls and whose return value goes back to JS. The binding's native library does not load off
 * Android; this stand-in runs over Rhino (see QuickJS).
 */
public interface a0_2 {
    Object a_6(JSObject receiver, JSArray args);
}

package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's Plugin (R8 name e0_2): JSContext.T adds it once,
 * calling b with the context; closing the context calls a. Runs over Rhino (see QuickJS).
 */
public abstract class e0_2 {
    /** The context closes. */
    public abstract void a();

    /** Sets the plugin up on the context it is added to. */
    public abstract void b(JSContext context);
}

package com.quickjs;

/**
 * Stand-in for the quickjs-android binding's Plugin: JSContext.addPlugin adds it once, calling
 * setup with the context; closing the context calls close. Runs over Rhino (see QuickJS).
 */
public abstract class Plugin {
    /** The context closes. */
    public abstract void close();

    /** Sets the plugin up on the context it is added to. */
    public abstract void setup(JSContext context);
}

package com.quickjs;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for the quickjs-android binding's JSContext, over Rhino: one global scope with the
 * standard objects (no Java access). The object itself is the global object, so set on it sets
 * globals. The "bytecode" executeBytecode runs is UTF-8 JS source.
 */
public class JSContext extends JSObject {
    /** The runtime this context belongs to. */
    public final QuickJS quickJS;
    /** The context handle. */
    public final long contextPtr;

    private final ArrayList<Plugin> plugins = new ArrayList<>();
    volatile boolean released;

    public JSContext(QuickJS quickJS, long contextPtr) {
        super(null, null);
        this.quickJS = quickJS;
        this.contextPtr = contextPtr;
        this.context = this;
        this.value = quickJS.enter(Context::initSafeStandardObjects);
        keep(this);
        QuickJS.sContextMap.put(contextPtr, this);
        quickJS.contexts.add(this);
    }

    /** Adds a plugin once: it sets itself up now and is closed with the context. */
    public void addPlugin(Plugin plugin) {
        if (plugins.contains(plugin)) return;
        plugin.setup(this);
        plugins.add(plugin);
    }

    /**
     * Runs length bytes of code (UTF-8 JS source standing for QuickJS bytecode) and returns the
     * completion value as a string (null for undefined and null).
     */
    public String executeBytecode(int length, byte[] code) {
        String source = new String(code, 0, length, StandardCharsets.UTF_8);
        return (String) executeScript(JSValue.TYPE.STRING, source);
    }

    /** Runs the source in the global scope; the completion value converted as type asks. */
    public Object executeScript(JSValue.TYPE type, String source) {
        return quickJS.execute(cx -> toJava(this, type, cx.evaluateString(value, source, "script", 1, null)));
    }

    /** Whether the context or its runtime is closed. */
    public boolean isReleased() {
        return released || quickJS.released;
    }

    /**
     * Defines the global constructor className: new className(...) makes an empty object, calls
     * the callback with it and the arguments, and gives the object.
     */
    public void registerClass(JavaVoidCallback callback, String className) {
        JSContext ctx = this;
        quickJS.enter(cx -> {
            BaseFunction constructor = new BaseFunction(value, ScriptableObject.getFunctionPrototype(value)) {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    return construct(cx, scope, args);
                }

                @Override
                public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
                    quickJS.safePoint();
                    Scriptable object = cx.newObject(value);
                    Object prototype = ScriptableObject.getProperty(this, "prototype");
                    if (prototype instanceof Scriptable) object.setPrototype((Scriptable) prototype);
                    JSObject thisObj = wrap(ctx, object);
                    callback.invokeVoid(thisObj, (JSArray) wrap(ctx, cx.newArray(value, args)));
                    return object;
                }

                @Override
                public String getFunctionName() {
                    return className;
                }
            };
            constructor.setImmunePrototypeProperty(cx.newObject(value));
            ScriptableObject.putProperty(value, className, constructor);
            return null;
        });
    }

    /** Closes the plugins and forgets the context; later calls do nothing. */
    public void close() {
        if (released) return;
        released = true;
        quickJS.enter(cx -> {
            for (Plugin plugin : plugins) {
                plugin.close();
            }
            plugins.clear();
            return null;
        });
        QuickJS.sContextMap.remove(contextPtr);
        quickJS.contexts.remove(this);
    }
}

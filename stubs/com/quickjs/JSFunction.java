package com.quickjs;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the quickjs-android binding's JSFunction, over Rhino: a JS
 * function held by Java, or one made from a Java callback.
 */
public class JSFunction extends JSObject {

    /** A JS function calling the callback; JS gets its converted result. */
    public JSFunction(JSContext context, JavaCallback callback) {
        super(context, new JavaFunction(context, callback, null));
        keep(this);
    }

    /** A JS function calling the callback; JS gets undefined. */
    public JSFunction(JSContext context, JavaVoidCallback callback) {
        super(context, new JavaFunction(context, null, callback));
        keep(this);
    }

    JSFunction(JSContext context, Scriptable value) {
        super(context, value);
    }

    /** Calls the function with receiver as this (null: the global object); returns its result. */
    public Object call(JSObject receiver, JSArray args) {
        QuickJS runtime = context.quickJS;
        return runtime.execute(cx -> {
            Scriptable thisObj = receiver == null ? context.value : receiver.value;
            Object[] jsArgs = args == null ? new Object[0] : ((org.mozilla.javascript.NativeArray) args.value).toArray();
            Object result = ((org.mozilla.javascript.Function) value).call(cx, context.value, thisObj, jsArgs);
            return toJava(context, JSValue.TYPE.UNKNOWN, result);
        });
    }

    /**
     * The Rhino function behind a Java callback. Entering it is a safe point of the running script
     * (interrupt check, queued events). A RuntimeException of the callback becomes a JS Error that
     * the script can catch.
     */
    static class JavaFunction extends BaseFunction {
        final JSContext context;
        final JavaCallback returning;
        final JavaVoidCallback plain;

        JavaFunction(JSContext context, JavaCallback returning, JavaVoidCallback plain) {
            super(context.value, ScriptableObject.getFunctionPrototype(context.value));
            this.context = context;
            this.returning = returning;
            this.plain = plain;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            context.quickJS.safePoint();
            JSObject receiver = thisObj == null || isNullish(thisObj) ? context : wrap(context, thisObj);
            JSArray jsArgs = (JSArray) wrap(context, cx.newArray(context.value, args));
            Object result = null;
            try {
                if (returning != null) {
                    result = returning.invoke(receiver, jsArgs);
                } else {
                    plain.invokeVoid(receiver, jsArgs);
                }
            } catch (RhinoException e) {
                throw e;
            } catch (RuntimeException e) {
                throw ScriptRuntime.constructError("Error", String.valueOf(e.getMessage() != null ? e.getMessage() : e));
            }
            return returning != null ? toJs(result) : org.mozilla.javascript.Undefined.instance;
        }
    }
}

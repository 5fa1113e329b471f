package com.quickjs;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Stand-in for the quickjs-android binding's JSValue, over Rhino: a JS value
 * held by Java, with its context, and the conversions between Java and JS values the callers rely
 * on. The binding's native library does not load off Android.
 */
public class JSValue {
    /** JS value types (the binding's JSValue.TYPE). */
    public enum TYPE {
        UNKNOWN, NULL, UNDEFINED, INTEGER, DOUBLE, BOOLEAN, STRING, JS_ARRAY, JS_OBJECT, JS_FUNCTION
    }

    /** Associated-value key under which a Rhino object keeps its Java wrapper. */
    static final String WRAPPER = "com.quickjs.wrapper";

    public JSContext context;

    /** The Rhino object this wraps (the global scope for a JSContext). */
    Scriptable value;

    JSValue(JSContext context, Scriptable value) {
        this.context = context;
        this.value = value;
    }

    public JSContext getContext() {
        return context;
    }

    public QuickJS getQuickJS() {
        return context.quickJS;
    }

    public void postEventQueue(Runnable runnable) {
        getQuickJS().postEventQueue(runnable);
    }

    /** Java to JS: null, numbers, booleans, strings and JSValues; anything else is undefined. */
    static Object toJs(Object o) {
        if (o == null) return null;
        if (o instanceof JSValue) return ((JSValue) o).value;
        if (o instanceof String || o instanceof Boolean || o instanceof Integer || o instanceof Double) return o;
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Character) return o.toString();
        return Undefined.instance;
    }

    static boolean isNullish(Object v) {
        return v == null || v == Scriptable.NOT_FOUND || Undefined.isUndefined(v);
    }

    /** The type of a JS value; null reads as UNKNOWN, a RegExp or Date as JS_OBJECT. */
    static TYPE typeOf(Object v) {
        if (v == null) return TYPE.UNKNOWN;
        if (v == Scriptable.NOT_FOUND || Undefined.isUndefined(v)) return TYPE.UNDEFINED;
        if (v instanceof Boolean) return TYPE.BOOLEAN;
        if (v instanceof CharSequence) return TYPE.STRING;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == (int) d ? TYPE.INTEGER : TYPE.DOUBLE;
        }
        if (v instanceof NativeArray) return TYPE.JS_ARRAY;
        if (v instanceof Function && "function".equals(ScriptRuntime.typeof(v))) return TYPE.JS_FUNCTION;
        if (v instanceof Scriptable) return TYPE.JS_OBJECT;
        return TYPE.UNKNOWN;
    }

    /** JS to Java as the caller asks for it (the binding's get(TYPE, ...)). */
    static Object toJava(JSContext ctx, TYPE type, Object v) {
        switch (type) {
            case STRING:
                return isNullish(v) ? null : ScriptRuntime.toString(v);
            case INTEGER:
                return isNullish(v) ? 0 : ScriptRuntime.toInt32(v);
            case DOUBLE:
                return isNullish(v) ? 0d : ScriptRuntime.toNumber(v);
            case BOOLEAN:
                return !isNullish(v) && ScriptRuntime.toBoolean(v);
            case JS_ARRAY:
                return v instanceof NativeArray ? wrap(ctx, (Scriptable) v) : null;
            case JS_FUNCTION:
                return typeOf(v) == TYPE.JS_FUNCTION ? wrap(ctx, (Scriptable) v) : null;
            case JS_OBJECT:
                return v instanceof Scriptable && !isNullish(v) ? wrap(ctx, (Scriptable) v) : null;
            case NULL:
            case UNDEFINED:
                return null;
            default:
                switch (typeOf(v)) {
                    case INTEGER:
                        return ((Number) v).intValue();
                    case DOUBLE:
                        return ((Number) v).doubleValue();
                    case BOOLEAN:
                        return v;
                    case STRING:
                        return v.toString();
                    case JS_ARRAY:
                    case JS_OBJECT:
                    case JS_FUNCTION:
                        return wrap(ctx, (Scriptable) v);
                    default:
                        return null;
                }
        }
    }

    /**
     * The Java wrapper of a JS object: the one it already has (so an object made in Java comes back
     * as the same instance), else a new JSArray, JSFunction or JSObject.
     */
    static JSObject wrap(JSContext ctx, Scriptable s) {
        if (s == ctx.value) return ctx;
        if (s instanceof ScriptableObject) {
            Object w = ((ScriptableObject) s).getAssociatedValue(WRAPPER);
            if (w instanceof JSObject) return (JSObject) w;
        }
        JSObject w;
        if (s instanceof NativeArray) {
            w = new JSArray(ctx, s);
        } else if (typeOf(s) == TYPE.JS_FUNCTION) {
            w = new JSFunction(ctx, s);
        } else {
            w = new JSObject(ctx, s);
        }
        return keep(w);
    }

    /** Remembers the wrapper on its Rhino object; returns the wrapper that object keeps. */
    static JSObject keep(JSObject w) {
        if (w.value instanceof ScriptableObject) {
            return (JSObject) ((ScriptableObject) w.value).associateValue(WRAPPER, w);
        }
        return w;
    }
}

package com.quickjs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

import java.util.Iterator;

/**
 * Stand-in for the quickjs-android binding's JSArray, over Rhino: a JS array
 * held by Java; also the argument list a Java callback receives.
 */
public class JSArray extends JSObject {

    /** A new empty JS array in the context. */
    public JSArray(JSContext context) {
        super(context, context.quickJS.enter(cx -> cx.newArray(context.value, 0)));
        keep(this);
    }

    /** A JS array made from JSON: objects and arrays become JS objects and arrays. */
    public JSArray(JSContext context, JSONArray json) {
        super(context, context.quickJS.enter(cx -> (Scriptable) fromJson(cx, context.value, json)));
        keep(this);
    }

    JSArray(JSContext context, Scriptable value) {
        super(context, value);
    }

    private static Object fromJson(Context cx, Scriptable scope, Object json) {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object[] items = new Object[array.length()];
            for (int n = 0; n < items.length; n++) items[n] = fromJson(cx, scope, array.opt(n));
            return cx.newArray(scope, items);
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Scriptable s = cx.newObject(scope);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ScriptableObject.putProperty(s, key, fromJson(cx, scope, object.opt(key)));
            }
            return s;
        }
        return toJs(json);
    }

    private Object item(int index) {
        return context.quickJS.enter(cx -> ScriptableObject.getProperty(value, index));
    }

    /** The length. */
    public int length() {
        return context.quickJS.enter(cx -> (int) ((NativeArray) value).getLength());
    }

    /** Item index as a string; null when it is undefined, null or past the end. */
    public String getString(int index) {
        return (String) get(JSValue.TYPE.STRING, index);
    }

    /** Item index as an int; 0 when it is undefined or null. */
    public int getInteger(int index) {
        return (Integer) get(JSValue.TYPE.INTEGER, index);
    }

    /** Item index as a double; 0 when it is undefined or null. */
    public double getDouble(int index) {
        return (Double) get(JSValue.TYPE.DOUBLE, index);
    }

    /** Item index as a boolean; false when it is undefined. */
    public boolean getBoolean(int index) {
        return (Boolean) get(JSValue.TYPE.BOOLEAN, index);
    }

    /** Item index as a JSObject, JSArray or JSFunction; null for other values. */
    public JSObject getObject(int index) {
        return (JSObject) get(JSValue.TYPE.JS_OBJECT, index);
    }

    public JSValue.TYPE getType(int index) {
        return typeOf(item(index));
    }

    /** Item index converted as type asks. */
    public Object get(JSValue.TYPE type, int index) {
        return context.quickJS.enter(cx -> toJava(context, type, ScriptableObject.getProperty(value, index)));
    }

    /** Appends a JS value. */
    public JSArray push(JSValue item) {
        return add(item);
    }

    /** Appends a string. */
    public JSArray push(String item) {
        return add(item);
    }

    private JSArray add(Object javaValue) {
        Object js = toJs(javaValue);
        context.quickJS.enter(cx -> {
            ScriptableObject.putProperty(value, (int) ((NativeArray) value).getLength(), js);
            return null;
        });
        return this;
    }
}

package com.quickjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the quickjs-android binding's JSObject, over Rhino: a JS object held by Java.
 */
public class JSObject extends JSValue {

    /** A new empty JS object in the context. */
    public JSObject(JSContext context) {
        super(context, null);
        this.value = context.quickJS.enter(cx -> cx.newObject(context.value));
        keep(this);
    }

    JSObject(JSContext context, Scriptable value) {
        super(context, value);
    }

    /** Sets property name to a JS function calling the callback; JS gets its converted result. */
    public void registerJavaMethod(JavaCallback callback, String name) {
        put(name, new JSFunction(context, callback));
    }

    /** Sets property name to a JS function calling the callback; JS gets undefined. */
    public void registerJavaMethod(JavaVoidCallback callback, String name) {
        put(name, new JSFunction(context, callback));
    }

    public JSObject set(String key, JSValue value) {
        return put(key, value);
    }

    public JSObject set(String key, String value) {
        return put(key, value);
    }

    public JSObject set(String key, int value) {
        return put(key, value);
    }

    public JSObject set(String key, double value) {
        return put(key, value);
    }

    JSObject put(String key, Object javaValue) {
        Object js = toJs(javaValue);
        context.quickJS.enter(cx -> {
            ScriptableObject.putProperty(value, key, js);
            return null;
        });
        return this;
    }

    Object get(String key) {
        return context.quickJS.enter(cx -> ScriptableObject.getProperty(value, key));
    }

    /** The property converted as type asks. */
    public Object get(JSValue.TYPE type, String key) {
        return context.quickJS.enter(cx -> toJava(context, type, ScriptableObject.getProperty(value, key)));
    }

    /** Whether the property is there, own or inherited. */
    public boolean contains(String key) {
        return context.quickJS.enter(cx -> ScriptableObject.hasProperty(value, key));
    }

    /** The property as a string; null when it is undefined or null. */
    public String getString(String key) {
        return (String) get(JSValue.TYPE.STRING, key);
    }

    public JSValue.TYPE getType(String key) {
        return typeOf(get(key));
    }

    /** The property as an int; 0 when it is missing. */
    public int getInteger(String key) {
        return (Integer) get(JSValue.TYPE.INTEGER, key);
    }

    /** The own enumerable keys. */
    public String[] getKeys() {
        return context.quickJS.enter(cx -> {
            Object[] ids = value.getIds();
            String[] keys = new String[ids.length];
            for (int n = 0; n < ids.length; n++) keys[n] = String.valueOf(ids[n]);
            return keys;
        });
    }

    /** The [key, value] pairs of the own enumerable properties, as Object.entries gives them. */
    public JSArray entries() {
        return context.quickJS.enter(cx -> {
            Object[] ids = value.getIds();
            Object[] entries = new Object[ids.length];
            for (int n = 0; n < ids.length; n++) {
                Object id = ids[n];
                Object v = id instanceof Integer
                        ? ScriptableObject.getProperty(value, (Integer) id)
                        : ScriptableObject.getProperty(value, String.valueOf(id));
                entries[n] = cx.newArray(context.value, new Object[]{String.valueOf(id), v});
            }
            return (JSArray) wrap(context, cx.newArray(context.value, entries));
        });
    }

    /** The object as JSON: functions and undefined left out, nested objects and arrays kept. */
    public JSONObject toJSONObject() {
        return context.quickJS.enter(cx -> (JSONObject) toJson(value));
    }

    private static Object toJson(Object v) {
        if (v == null) return JSONObject.NULL;
        if (isNullish(v) || typeOf(v) == TYPE.JS_FUNCTION) return null;
        if (v instanceof Boolean) return v;
        if (v instanceof CharSequence) return v.toString();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) return JSONObject.NULL;
            if (d == (int) d) return (int) d;
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (!(v instanceof Scriptable)) return null;
        Scriptable s = (Scriptable) v;
        try {
            if (s instanceof NativeArray) {
                JSONArray array = new JSONArray();
                long length = ((NativeArray) s).getLength();
                for (int n = 0; n < length; n++) {
                    Object item = toJson(ScriptableObject.getProperty(s, n));
                    array.put(item == null ? JSONObject.NULL : item);
                }
                return array;
            }
            JSONObject object = new JSONObject();
            for (Object id : s.getIds()) {
                Object item = toJson(id instanceof Integer
                        ? ScriptableObject.getProperty(s, (Integer) id)
                        : ScriptableObject.getProperty(s, String.valueOf(id)));
                if (item != null) object.put(String.valueOf(id), item);
            }
            return object;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

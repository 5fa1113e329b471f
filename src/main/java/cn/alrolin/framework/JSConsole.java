/*
 * Builds the script's console object. Its constructor binds log, debug, info, warn and error to
 * Java callbacks, and each callback passes its arguments to dispatchLog with its own level.
 * dispatchLog joins the arguments into one string and, when ScriptEnvironment holds a listener,
 * hands it the level and that string.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

public final class JSConsole extends JSObject {


    public JSConsole(final JSContext ctx) {
        super(ctx);
        final JSFunction logFn = new JSFunction(ctx, new ConsoleLogFunction(this));
        final JSFunction debugFn = new JSFunction(ctx, new ConsoleDebugFunction(this));
        final JSFunction infoFn = new JSFunction(ctx, new ConsoleInfoFunction(this));
        final JSFunction warnFn = new JSFunction(ctx, new ConsoleWarnFunction(this));
        final JSFunction errorFn = new JSFunction(ctx, new ConsoleErrorFunction(this));
        this.set("log", logFn);
        this.set("debug", debugFn);
        this.set("info", infoFn);
        this.set("warn", warnFn);
        this.set("error", errorFn);
    }

    public static void dispatchLog(final JSConsole console, final JSArray args, final int level) {
        // With no arguments nothing reaches the listener.
        if (args.length() != 0) {
            String s = "";
            for (int i = 0; i < args.length(); ++i) {
                // Objects are written as JSON and other values through getString, with no
                // separator: an object {a:1} followed by the string "x" gives {"a":1}x.
                if (args.getType(i) == JSValue.TYPE.JS_OBJECT) {
                    s += args.getObject(i).toJSONObject().toString();
                } else {
                    s += args.getString(i);
                }
            }
            // Without a listener the joined text is dropped.
            if (ScriptEnvironment.listener != null) {
                ScriptEnvironment.listener.onEvent(level, s);
            }
        }
    }
}

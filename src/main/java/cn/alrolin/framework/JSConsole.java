package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

public final class JSConsole extends JSObject {


    public JSConsole(final JSContext ctx) {
        super(ctx);
        final JSFunction logFn = new JSFunction(ctx, new ScriptDelegate(this));
        final JSFunction debugFn = new JSFunction(ctx, new ConsoleLogFunction(this));
        final JSFunction infoFn = new JSFunction(ctx, new ConsoleErrorFunction(this));
        final JSFunction warnFn = new JSFunction(ctx, new Dispatch4Callback(this));
        final JSFunction errorFn = new JSFunction(ctx, new Dispatch5Callback(this));
        this.O("log", logFn);
        this.O("debug", debugFn);
        this.O("info", infoFn);
        this.O("warn", warnFn);
        this.O("error", errorFn);
    }

    public static void dispatchLog(final JSConsole bridge, final JSArray args, final int kind) {
        if (args.Y() != 0) {
            String s = "";
            for (int i = 0; i < args.Y(); ++i) {
                if (args.X(i) == JSValue.a_2.JS_OBJECT) {
                    s += args.V(i).Q().toString();
                } else {
                    s += args.W(i);
                }
            }
            if (ScriptEnvironment.listener != null) {
                ScriptEnvironment.listener.onEvent(kind, s);
            }
        }
    }
}

package cn.alrolin.framework;

import android.content.Context;

import com.quickjs.JSContext;
import com.quickjs.QuickJS;

import java.util.Iterator;

import floating.ViewComponents;

public final class ScriptEnvironment {
    /**
     * Static, so shared by every context created here.
     */
    public static KeyValueStore store;

    public static TaskListener listener;

    /**
     * Builds a fresh JS context and exposes each bridge under a global name such as auto, file or
     * http. Every call creates new bridge objects bound to this task.
     */
    public static JSContext createContext(AETask task, Context context, QuickJS quickJS) {
        JSContext jsContext = new JSContext(quickJS, quickJS.quickJSNative._createContext(quickJS.runtimePtr));
        jsContext.set("auto", new ScriptBridge(task, context, jsContext));
        jsContext.set("file", new FileJsObject(jsContext));
        jsContext.set("http", new JsHttpBridge(jsContext));
        jsContext.set("device", new DeviceInfo(task, context, jsContext));
        jsContext.set("notification", new NotificationJsBridge(task, jsContext));
        jsContext.set("image", new ImageScriptBridge(task, jsContext));
        jsContext.set("color", new JsColorBridge(task, jsContext));
        jsContext.set("audio", new SoundObject(task, context, jsContext));
        jsContext.set("console", new JSConsole(jsContext));
        jsContext.addPlugin(new TaskHost(task, context));
        return jsContext;
    }

    /**
     * Releases every registered AutoView, then empties the static list so later contexts start
     * with none. Released views must not be reused.
     */
    public static void releaseAutoViews() {
        Iterator<ViewComponents> it = JSAutoView.views.iterator();
        while (it.hasNext()) {
            it.next().release();
        }
        JSAutoView.views.clear();
    }

    public interface KeyValueStore {
        String getValue(String key);

        void setValue(String key, String value);
    }

    public interface TaskListener {
        void onEvent(int code, String text);

        void onNumber(String key, double value, String text);
    }
}

package app.script;

import cn.alrolin.framework.DispatchFunction;

import com.quickjs.JavaCallback;
import com.quickjs.Plugin;
import com.quickjs.JSContext;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

import java.util.HashMap;

public abstract class ModuleHost extends Plugin {

    public final HashMap modules = new HashMap<>();

    @Override
    public final void close() {
        // Every entry is dropped; nothing carries over to the next context.
        modules.clear();
    }

    @Override
    public final void setup(JSContext jsContext) {
        jsContext.registerJavaMethod((JavaCallback) new DispatchFunction(6, this, jsContext), "require");
    }

    /** The stored script of the module of this name; null when there is none. */
    public abstract byte[] getModuleScript(String moduleName);

    /**
     * Runs a module's script once, with the globals module and exports set to its own objects,
     * and keeps the module; null when there is no script of that name.
     */
    public final JSObject load(JSContext jsContext, String moduleName) {
        byte[] script = getModuleScript(moduleName);
        if (script == null) {
            return null;
        }
        JSObject module = new JSObject(jsContext);
        JSObject exports = new JSObject(jsContext);
        module.set("exports", exports);
        jsContext.set("module", module);
        jsContext.set("exports", exports);
        jsContext.executeBytecode(script.length, script);
        modules.put(moduleName, module);
        return module;
    }
}

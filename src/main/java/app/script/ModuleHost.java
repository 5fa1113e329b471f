package app.script;

import cn.alrolin.framework.DispatchFunction;

import com.quickjs.e0_2;
import com.quickjs.JSContext;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

import java.util.HashMap;

public abstract class ModuleHost extends e0_2 {

    public final HashMap modules = new HashMap<>();

    @Override
    public final void a() {
        // Every entry is dropped; nothing carries over to the next context.
        modules.clear();
    }

    @Override
    public final void b(JSContext jsContext) {
        jsContext.D(new DispatchFunction(6, this, jsContext), "require");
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
        module.O("exports", exports);
        jsContext.O("module", module);
        jsContext.O("exports", exports);
        jsContext.X(script.length, script);
        modules.put(moduleName, module);
        return module;
    }
}

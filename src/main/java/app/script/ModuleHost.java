package app.script;

import cn.alrolin.framework.DispatchFunction;

import com.quickjs.e0_2;
import com.quickjs.JSContext;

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
}

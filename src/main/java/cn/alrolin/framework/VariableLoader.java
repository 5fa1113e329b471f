package cn.alrolin.framework;

import cn.alrolin.framework.base.JSPluginInfo;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.Pair;

import com.quickjs.JSObject;

import java.util.Map;

public final class VariableLoader implements Runnable {
    public final AETask.JsThread jsThread;
    public final String key;


    /**
     * if has variables,read each item.
     */
    @Override
    public final void run() {
        AETask aeTask = this.jsThread.owner;
        JSObject ctx = ScriptEnvironment.createContext(aeTask,
            aeTask.context, aeTask.quickJs);

        JSPluginInfo plugin = (JSPluginInfo) aeTask.bindings.get(this.key);
        if (plugin != null && plugin.getVariables() != null) {
            for (Pair item : plugin.getVariables()) {
                String key = item.getKey();
                String value = item.getValue();
                boolean b = IoUtils.isNumber(value);
                if (b) {
                    try {
                        if (value.contains(".")) {
                            ctx.set(key, Double.parseDouble(value));
                        } else {
                            ctx.set(key, Long.parseLong(value));
                        }
                    } catch (Exception e) {
                        b = false;
                    }
                }
                if (!b) {
                    ctx.set(key, value);
                }
            }
        }
        synchronized (this.jsThread) {
            ((Map) aeTask.functionCache).put(this.key, ctx);
            jsThread.notify();
        }
    }

    public VariableLoader(AETask.JsThread jsThread, String key) {
        this.jsThread = jsThread;
        this.key = key;
    }
}

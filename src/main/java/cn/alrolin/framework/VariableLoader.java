/*
 * Prepares a fresh JS context for one plugin and defines the plugin's variables in it as globals.
 * It then stores the context in the task's function cache under the plugin key and wakes the
 * thread waiting on jsThread. A missing plugin still yields a cached context, only without
 * variables.
 */
package cn.alrolin.framework;

import cn.alrolin.framework.base.JSPluginInfo;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.Pair;

import com.quickjs.JSContext;

public final class VariableLoader implements Runnable {
    public final AETask.JsThread jsThread;
    public final String key;


    /**
     * if has variables,read each item.
     */
    @Override
    public final void run() {
        AETask task = this.jsThread.owner;
        JSContext ctx = ScriptEnvironment.createContext(task,
            task.context, task.quickJs);

        JSPluginInfo plugin = (JSPluginInfo) task.jsPlugins.get(this.key);
        if (plugin != null && plugin.getVariables() != null) {
            for (Pair item : plugin.getVariables()) {
                String key = item.getKey();
                String value = item.getValue();
                boolean isNumber = IoUtils.isNumber(value);
                // Numeric text becomes a double when it has a dot and a long otherwise, so 3 gives
                // 3 and 2.5 gives 2.5. A value that still fails to parse, such as one too large
                // for long, is set as a string.
                if (isNumber) {
                    try {
                        if (value.contains(".")) {
                            ctx.set(key, Double.parseDouble(value));
                        } else {
                            ctx.set(key, Long.parseLong(value));
                        }
                    } catch (Exception e) {
                        isNumber = false;
                    }
                }
                if (!isNumber) {
                    ctx.set(key, value);
                }
            }
        }
        // notify requires holding jsThread's monitor, and the cache entry is put inside the same
        // block so that a thread woken on jsThread finds it.
        synchronized (this.jsThread) {
            task.functionCache.put(this.key, ctx);
            jsThread.notify();
        }
    }

    public VariableLoader(AETask.JsThread jsThread, String key) {
        this.jsThread = jsThread;
        this.key = key;
    }
}

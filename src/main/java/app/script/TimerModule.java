/*
 * Installs a global setTimeout backed by TimeoutFunction during setup, and close has nothing to
 * release.
 */
package app.script;

import com.quickjs.Plugin;
import com.quickjs.JSContext;

public final class TimerModule extends Plugin {
    @Override
    public void close() {
    }

    @Override
    public void setup(JSContext jsContext) {
        jsContext.registerJavaMethod(new TimeoutFunction(), "setTimeout");
    }
}

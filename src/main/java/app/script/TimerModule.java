package app.script;

import com.quickjs.e0_2;
import com.quickjs.JSContext;

/**
 * Adds setTimeout. Teardown has nothing to release because timers are not tracked.
 */
public final class TimerModule extends e0_2 {
    @Override
    public void a() {
    }

    @Override
    public void b(JSContext jsContext) {
        jsContext.I(new TimeoutFunction(), "setTimeout");
    }
}

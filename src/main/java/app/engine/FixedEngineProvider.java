/*
 * Hands back the same engine for every request, taken at construction, without looking at the
 * request.
 */
package app.engine;

import core.Engine;
import core.Request;

public final class FixedEngineProvider implements Engine.Provider {
    public final Engine engine;

    public FixedEngineProvider(Engine.Default engine) {
        this.engine = engine;
    }

    @Override
    public Engine provideEngine(Request request) {
        return engine;
    }
}

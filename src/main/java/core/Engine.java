package core;

/**
 * An engine that a Provider picks for each request (app.engine.FixedEngineProvider always picks
 * the one it was given).
 */
public interface Engine {
    interface Provider {
        Engine provideEngine(Request request);
    }

    /** The engine used when no other is chosen. */
    class Default implements Engine {
    }
}

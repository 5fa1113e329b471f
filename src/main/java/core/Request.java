package core;

/**
 * A request that an Engine.Provider picks an engine for.
 */
public interface Request {
}

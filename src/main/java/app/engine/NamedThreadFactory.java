/*
 * Makes threads that all share one fixed name and one daemon setting, so threads from one factory
 * cannot be told apart by name.
 */
package app.engine;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final String identifier;

    public final boolean daemon;

    public NamedThreadFactory(String identifier, boolean daemon) {
        this.identifier = identifier;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, identifier);
        // This must be set before the thread starts, which the caller does after it gets the
        // thread back.
        thread.setDaemon(daemon);
        return thread;
    }
}

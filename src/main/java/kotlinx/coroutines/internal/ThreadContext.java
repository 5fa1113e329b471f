package kotlinx.coroutines.internal;

import kotlin.coroutines.CoroutineContext;

/**
 * Installs and restores thread state around a resumed continuation (ArchiveUtils.resumeWithResult).
 * A context changes thread state only through thread-context elements, which nothing in this app
 * defines, so updateThreadContext() installs nothing and answers NO_THREAD_ELEMENTS, and
 * restoreThreadContext() then has nothing to restore.
 */
public final class ThreadContext {
    public static final Symbol NO_THREAD_ELEMENTS = new Symbol("NO_THREAD_ELEMENTS");

    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return NO_THREAD_ELEMENTS;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        // updateThreadContext() installed nothing, so there is nothing to put back.
    }
}

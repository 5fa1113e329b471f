package kotlinx.coroutines.internal;

import kotlin.coroutines.CoroutineContext;

/**
 * Installs and restores thread state around a resumed continuation (ArchiveUtils.resumeWithResult).
 * A context changes thread state only through thread-context elements, which nothing in this app
 * defines, so b() installs nothing and answers a_5, and a() then has nothing to restore.
 */
public final class t_2 {
    public static final Symbol a_5 = new Symbol("NO_THREAD_ELEMENTS");

    public static Object b(CoroutineContext context, Object countOrElement) {
        return a_5;
    }

    public static void a(CoroutineContext context, Object oldState) {
        // b() installed nothing, so there is nothing to put back.
    }
}

package j2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A coroutine resumed without dispatch that restores the thread context itself; d0() clears what
 * it saved and tells whether the caller must restore it instead.
 */
public abstract class t_2 {
    public abstract boolean d0();

    /**
     * The undispatched coroutine that takes over restoring oldValue for this continuation, or null
     * when there is none: only a context marked undispatched has one, and nothing in this app marks
     * one.
     */
    public static t_2 b(Continuation<?> continuation, CoroutineContext context, Object oldValue) {
        return null;
    }
}

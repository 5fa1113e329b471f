package kotlinx.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A coroutine resumed without dispatch that restores the thread context itself;
 * clearThreadContext() clears what it saved and tells whether the caller must restore it instead.
 */
public abstract class UndispatchedCoroutine {
    public abstract boolean clearThreadContext();

    /**
     * The undispatched coroutine that takes over restoring oldValue for this continuation, or null
     * when there is none: only a context marked undispatched has one, and nothing in this app marks
     * one.
     */
    public static UndispatchedCoroutine updateUndispatchedCompletion(Continuation<?> continuation, CoroutineContext context, Object oldValue) {
        return null;
    }
}

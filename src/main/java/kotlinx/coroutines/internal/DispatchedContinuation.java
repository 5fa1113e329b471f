package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;

/**
 * A continuation resumed through a dispatcher: continuation is the one it resumes, countOrElement
 * the thread-context count or element saved with it (ArchiveUtils.resumeWithResult reads both).
 */
public abstract class DispatchedContinuation implements Continuation<Object> {
    public final Continuation<Object> continuation;
    public final Object countOrElement;

    public DispatchedContinuation(Continuation<Object> continuation, Object countOrElement) {
        this.continuation = continuation;
        this.countOrElement = countOrElement;
    }
}

package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;

/**
 * A continuation resumed through a dispatcher: l is the continuation it resumes, n the thread-context
 * count or element saved with it (ArchiveUtils.resumeWithResult reads both).
 */
public abstract class d_2 implements Continuation<Object> {
    public final Continuation<Object> l;
    public final Object n;

    public d_2(Continuation<Object> l, Object n) {
        this.l = l;
        this.n = n;
    }
}

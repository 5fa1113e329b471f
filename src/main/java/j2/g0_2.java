package j2;

/**
 * A task that resumes a continuation with its state (ArchiveUtils.resumeWithResult): i() takes the
 * state, d() gives the failure in a state (or null), g() the value of a successful one.
 */
public abstract class g0_2 {
    public abstract Object i();

    public abstract Throwable d(Object state);

    public abstract Object g(Object state);
}

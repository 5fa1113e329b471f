package kotlinx.coroutines;

/**
 * A task that resumes a continuation with its state (ArchiveUtils.resumeWithResult): takeState()
 * takes the state, getExceptionalResult() gives the failure in a state (or null),
 * getSuccessfulResult() the value of a successful one.
 */
public abstract class DispatchedTask {
    public abstract Object takeState();

    public abstract Throwable getExceptionalResult(Object state);

    public abstract Object getSuccessfulResult(Object state);
}

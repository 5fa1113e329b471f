package kotlinx.coroutines.internal;

/**
 * A waiter of a lock, as ArchiveUtils.appendWaiter collects them.
 */
public abstract class Waiter {
}

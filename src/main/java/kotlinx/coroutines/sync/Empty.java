package kotlinx.coroutines.sync;

/**
 * State of a mutex with no waiters, holding the lock marker it was made with (ArchiveUtils.LOCKED
 * or UNLOCKED); ArchiveUtils keeps one of each.
 */
public final class Empty {
    public final Object locked;

    public Empty(Object locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return "Empty[" + locked + "]";
    }
}

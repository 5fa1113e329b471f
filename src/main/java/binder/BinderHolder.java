package binder;

/** Shizuku keeps each listener with its Handler in a ListenerHolder that is not public; this is its shape. */
public final class BinderHolder {
    public static final class ListenerHolder<T> {
        public final T listener;

        public ListenerHolder(T listener) {
            this.listener = listener;
        }
    }
}

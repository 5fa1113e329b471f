package androidx.core.content.res;

/**
 * Project runnable that R8 placed in this package: kind picks what runs with target and arg.
 * Each kind is added with the file that creates it.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public a_2(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // On a worker's handler thread: makes the runtime that thread owns, puts it in
                // slot 0, marks slot 1 and wakes the waiting constructor.
                Object[] holder = (Object[]) target;
                com.quickjs.QuickJS quickJS = new com.quickjs.QuickJS((android.os.HandlerThread) arg);
                synchronized (holder) {
                    holder[0] = quickJS;
                    holder[1] = Boolean.TRUE;
                    holder.notify();
                }
                break;
            }
            default:
                break;
        }
    }
}

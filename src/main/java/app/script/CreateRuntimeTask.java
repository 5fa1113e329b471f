package app.script;

/**
 * Runnable whose kind picks what runs with target and arg: kind 3 makes a worker's runtime on
 * its handler thread.
 */
public final class CreateRuntimeTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public CreateRuntimeTask(int kind, Object target, Object arg) {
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

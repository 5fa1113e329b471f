package androidx.lifecycle;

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
            default:
                break;
        }
    }
}

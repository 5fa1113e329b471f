package androidx.activity;

/**
 * Project runnable that R8 placed in this package: kind picks what runs on target. Each kind is
 * added with the file that creates it.
 */
public final class a_2 implements Runnable {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // TaskService: the runner connected and the start asked for an automatic start.
                ((cn.alrolin.automationlib.TaskService) target).tryStartTask();
                break;
            default:
                break;
        }
    }
}

package cn.alrolin.automationlib;

/**
 * Runnable whose kind picks what runs on target: kind 3 starts TaskService's task
 * (tryStartTask).
 */
public final class AutoStartTask implements Runnable {
    public final Object target;
    public final int kind;

    public AutoStartTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // TaskService: the runner connected and the start asked for an automatic start.
                ((TaskService) target).tryStartTask();
                break;
            default:
                break;
        }
    }
}

package cn.alrolin.framework;

/**
 * Runnable whose kind picks what runs on target with value: kind 2 sets which part of an
 * AutoView's window drags it.
 */
public final class DragWithTask implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public DragWithTask(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                // AutoView setDragWith(value): which part of the window drags it.
                ((JSAutoView) target).dialog.setDragWith(value);
                break;
            default:
                break;
        }
    }
}

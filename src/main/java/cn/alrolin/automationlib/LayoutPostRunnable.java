package cn.alrolin.automationlib;

import android.widget.TextView;

/**
 * Posted once the config screen is laid out: selects the task-name view, so its marquee (a long
 * name) starts scrolling.
 */
public final class LayoutPostRunnable implements Runnable {
    public final TextView view;

    public LayoutPostRunnable(TextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setSelected(true);
    }
}

package app.shell;

import cn.alrolin.ChangePixelActivity;

import www.baidu.com.R;

/**
 * Ticks once a second, showing the seconds left of a 10-second window on cancelView. At zero it
 * resets the screen size and density.
 */
public final class RecoverCountdown implements Runnable {
    public final ChangePixelActivity activity;
    public final long startTime;

    @Override
    public final void run() {
        ChangePixelActivity changePixelActivity = this.activity;
        // Once resetPending is set, the chain of posts stops and the reset cannot run twice.
        if (!changePixelActivity.resetPending) {
            // Whole seconds left, truncated. For example, 2.5 s elapsed gives 10 - 2 = 8. A late
            // tick can make this negative, which still triggers the reset.
            int secondsLeft = (int) (10 - ((System.currentTimeMillis() - this.startTime) / 1000));
            String countdownText = String.format("%s(%d)", changePixelActivity.getString(R.string.recover), secondsLeft);
            changePixelActivity.cancelView.setText(countdownText);
            if (secondsLeft <= 0) {
                ChangePixelActivity.changed = false;
                changePixelActivity.cancelView.setText(R.string.cancel);
                changePixelActivity.resetPending = true;
                changePixelActivity.runShellCommand("wm size reset");
                changePixelActivity.runShellCommand("wm density reset");
                return;
            }
            changePixelActivity.handler.postDelayed(this, 1000);
        }
    }

    public RecoverCountdown(ChangePixelActivity changePixelActivity, long startTime) {
        this.activity = changePixelActivity;
        this.startTime = startTime;
    }
}

package cn.alrolin.framework;

import java.util.ArrayList;

import org.opencv.core.Point;

public final class GesturePathRunnable implements Runnable {
    public final ShellOperation target;
    public final FingerPath path;
    public final int pointerId;

    @Override
    public final void run() {
        // path.start is a delay in milliseconds before touch-down; zero or less skips it. An
        // interrupt is only logged, and the gesture still runs.
        if (this.path.start > 0) {
            try {
                Thread.sleep(this.path.start);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<Point> points = this.path.points;
        float duration = this.path.duration;
        // Needs at least one point, since get(0) throws on an empty list.
        this.target.touchDown(this.pointerId, (int) points.get(0).x, (int) points.get(0).y);
        // Spread the total duration over the segments between the points
        if (points.size() > 1) {
            // For example, 4 points with duration = 300 give three moves of 100 ms each. A single
            // point gives a press and release with no moves.
            duration = duration / (points.size() - 1);
        }
        for (int i = 1; i < points.size(); i++) {
            this.target.touchMove((float) points.get(i).x, (float) points.get(i).y, this.pointerId, (int) duration);
        }
        this.target.touchUp(this.pointerId);
    }

    public GesturePathRunnable(ShellOperation target, FingerPath path, int pointerId) {
        this.target = target;
        this.path = path;
        this.pointerId = pointerId;
    }
}

/*
 * Takes point targets from a script and passes them to the task's screen capturer. Each group of
 * three arguments gives a rect string and two numbers: the rect's centre becomes a point, and the
 * numbers become the x and y offset paired with it.
 */
package cn.alrolin.framework;

import android.util.Pair;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import java.util.ArrayList;

import util.ImageUtils;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public final class PointCallback implements com.quickjs.JavaVoidCallback {
    public ArrayList<Point> points;
    public ArrayList<Pair> offsets;
    public final TaskHost owner;

    public PointCallback(TaskHost owner) {
        this.owner = owner;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // Calls that arrive while no task is set are ignored.
        if (this.owner.task == null)
            return;
        if (args != null) {
            // With fewer than three arguments, the previous lists stay as they were and setPoints
            // is not called.
            if (args.length() >= 3) {
                this.points = new ArrayList<>();
                this.offsets = new ArrayList<>();
                // each entry is a rect string followed by two numbers
                for (int i = 0; i < args.length(); i += 3) {
                    int next = i + 1;
                    Rect rect = ImageUtils.parseRect(args.getString(i));
                    // A rect that does not parse is skipped together with its two numbers, so
                    // points and offsets keep the same length and order.
                    if (rect != null) {
                        Point point = ImageUtils.centerOf(rect);
                        this.points.add(point);
                        double x = 0, y = 0;
                        // Missing trailing numbers default to 0. For example, the arguments r1, 1,
                        // 2, r2 give the pairs (1.0, 2.0) and (0.0, 0.0).
                        if (next < args.length())
                            x = args.getDouble(next++);
                        if (next < args.length())
                            y = args.getDouble(next);
                        Pair pair = new Pair(x, y);
                        this.offsets.add(pair);

                    }
                }
                this.owner.task.screenCapturer.setPoints(this.points, this.offsets);
            }

        }
    }

}

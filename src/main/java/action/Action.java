package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.IoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * One step of a trigger's actions. execute returns the seconds to wait before the next step.
 */
public abstract class Action {
    private static final Random RANDOM = new Random();

    public abstract double execute(AETask task) throws InterruptedException;

    public abstract JSONObject toJson();

    /**
     * A record with the step's type and name, for the playback log.
     */
    protected static JSONObject record(int type, String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The rects of the search variable, or the whole frame without one (or when it holds none).
     */
    protected static List<Rect> searchRects(AETask task, AEVariable search) {
        List<Rect> rects = search != null ? search.getRects() : new ArrayList<Rect>();
        if (rects.isEmpty()) {
            Mat frame = task.getFrame();
            rects = new ArrayList<>();
            rects.add(new Rect(0, 0, frame.width(), frame.height()));
        }
        return rects;
    }

    /**
     * The point a point variable names: the 1x1 target of a crop when it has one, else the centre
     * of its first rect; null when it holds no rect.
     */
    protected static int[] pointOf(AEVariable variable) {
        if (variable == null) return null;
        List<Rect> rects = variable.getRects();
        if (rects.isEmpty()) return null;
        if (rects.size() > 1 && rects.get(1).width == 1 && rects.get(1).height == 1) {
            return new int[]{rects.get(1).x, rects.get(1).y};
        }
        Rect r = rects.get(0);
        return new int[]{r.x + r.width / 2, r.y + r.height / 2};
    }

    /**
     * A random offset of each axis within the deviation: a number d gives -d..d on both axes, a
     * rect gives half its width and height.
     */
    protected static int[] offset(AEVariable deviation) {
        if (deviation == null) return new int[]{0, 0};
        int dx = 0, dy = 0;
        String value = deviation.getValue();
        if (IoUtils.isNumber(value)) {
            dx = dy = (int) Math.abs(Double.parseDouble(value.trim()));
        } else {
            Rect r = deviation.getFirstRect();
            if (r != null) {
                dx = r.width / 2;
                dy = r.height / 2;
            }
        }
        return new int[]{dx == 0 ? 0 : RANDOM.nextInt(2 * dx + 1) - dx, dy == 0 ? 0 : RANDOM.nextInt(2 * dy + 1) - dy};
    }

    /**
     * Taps times times at (x, y), each held pressTime seconds, interval seconds apart, each at its
     * own random offset within the deviation.
     */
    protected static void click(AETask task, int x, int y, AEVariable deviation, double pressTime,
                                int times, double interval) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            if (i > 0 && interval > 0) {
                Thread.sleep((long) (interval * 1000));
            }
            int[] d = offset(deviation);
            task.screenCapturer.tap(task, x + d[0], y + d[1], pressTime > 0 ? (int) (pressTime * 1000) : 1);
        }
    }

    protected static String rectText(Rect rect) {
        return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    /**
     * The index an index variable holds (0 for the first), 0 without one, -1 when unreadable.
     */
    protected static int indexOf(AEVariable indexVariable) {
        if (indexVariable == null) return 0;
        try {
            return Integer.parseInt(indexVariable.getValue().trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores found rects in the variable: all joined with "|" when saveAll, else the one at the
     * index; "" when there is none.
     */
    protected static void saveRects(AETask task, AEVariable variable, List<Rect> rects, boolean saveAll,
                                    AEVariable indexVariable) {
        if (variable == null) return;
        String value = "";
        if (saveAll) {
            StringBuilder sb = new StringBuilder();
            for (Rect rect : rects) {
                if (sb.length() > 0) sb.append('|');
                sb.append(rectText(rect));
            }
            value = sb.toString();
        } else {
            int index = indexOf(indexVariable);
            if (index >= 0 && index < rects.size()) {
                value = rectText(rects.get(index));
            }
        }
        variable.setValue(task, value);
    }
}

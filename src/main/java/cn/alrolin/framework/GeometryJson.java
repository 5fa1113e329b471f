package cn.alrolin.framework;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;
import org.opencv.core.Rect;

public final class GeometryJson {
    public static JSONObject pointToJson(Point point) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", point.x);
            json.put("y", point.y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keys are w and h, not width and height, so readers of this JSON must use the same names.
     */
    public static JSONObject rectToJson(Rect r) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", r.x);
            json.put("y", r.y);
            json.put("w", r.width);
            json.put("h", r.height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * x falls in [r.x, r.x + width) and y in [r.y, r.y + height). Random.nextInt throws if width
     * or height is zero or negative.
     */
    public static Point randomPointIn(Rect r) {
        int x = new Random().nextInt(r.width) + r.x;
        return new Point(x, new Random().nextInt(r.height) + r.y);
    }
}

/*
 * Holds a screen's width, height and density, reads and writes them under the keys width, height
 * and density, and compares by value, so two screens match only when all three fields do.
 */
package cn.alrolin.editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen: size in pixels and density in dpi.
 */
public class ScreenInfo {
    public int width;
    public int height;
    public int density;

    public ScreenInfo() {
    }

    public ScreenInfo(int width, int height, int density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public void readJson(JSONObject json) {
        // Absent keys read as 0.
        width = json.optInt("width");
        height = json.optInt("height");
        density = json.optInt("density");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("width", width);
            json.put("height", height);
            json.put("density", density);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScreenInfo that = (ScreenInfo) o;
        return width == that.width && height == that.height && density == that.density;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (width × 31 + height) × 31 + density; for 1080 by 2400 at 440 dpi
        // that is (33480 + 2400) × 31 + 440 = 1112720.
        return (width * 31 + height) * 31 + density;
    }
}

/*
 * A named task variable with a default and a current string value; when persistent is set, reset
 * and setValue also copy the new value into the task's local store under key, while
 * setDefaultValue changes only the fields. getRects and getFirstRect read the current value as a
 * list of rectangles.
 */
package cn.alrolin.framework.base;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.LocalVariableStore;

import util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Rect;

public class AEVariable {
    public String key;
    public String label;
    public String defaultValue;
    public String currentValue;
    public int index;
    public boolean persistent;
    public boolean locked;

    /**
     * Restores the default; a persistent variable also overwrites its stored entry, so later reads
     * from the store see the default.
     */
    public void reset(AETask task) {
        currentValue = defaultValue;
        if (persistent) {
            LocalVariableStore store = task.localStore;
            store.values.put(this.key, this.currentValue);
        }
    }

    public void setValue(AETask task, String str) {
        if (persistent) {
            LocalVariableStore store = task.localStore;
            store.values.put(this.key, str);
        }
        this.currentValue = str;
    }

    public String getValue() {
        return this.currentValue;
    }

    public void setDefaultValue(String str) {
        this.defaultValue = str;
        this.currentValue = str;
    }

    // The value holds rectangles separated by '|'; unparsable parts are skipped.
    public final List<Rect> getRects() {
        // Null or empty text yields the immutable empty list, so callers must not add to the
        // result.
        if (TextUtils.isEmpty(currentValue)) {
            return Collections.emptyList();
        }
        List<Rect> list = new ArrayList<>();
        for (String str : currentValue.split("\\|")) {
            Rect rect = ImageUtils.parseRect(str);
            if (rect != null) {
                list.add(rect);
            }
        }
        return list;
    }

    public final Rect getFirstRect() {
        List<Rect> rects = getRects();
        if (rects == null || rects.size() == 0) {
            return null;
        }
        return rects.get(0);
    }
}

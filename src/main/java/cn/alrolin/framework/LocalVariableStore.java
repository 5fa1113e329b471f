/*
 * Loads a script's local variables from local_variable.json in a per-script directory into a map
 * when constructed, and writes the whole map back on save(). Callers change the public map
 * directly between the two.
 */
package cn.alrolin.framework;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.alrolin.ltlibrary.IoUtils;

// 本地变量持久化封装（local_variable.json）。
public final class LocalVariableStore {
    public final File file;
    public final HashMap values = new HashMap();

    /**
     * Replaces the file with an array of {id, value} objects, one per map entry in hash order; for
     * example {"count": "3"} is written as [{"id":"count","value":"3"}]. Parent directories are
     * created first so a script with no directory yet can still save.
     */
    public final void save() {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        JSONArray entries = new JSONArray();
        for (Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            JSONObject item = new JSONObject();
            try {
                item.put("id", entry.getKey());
                item.put("value", entry.getValue());
                entries.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        IoUtils.writeFile(file, entries.toString().getBytes(), false);
    }

    public LocalVariableStore(File baseDir, String scriptId) {
        File detailsDir = new File(baseDir, scriptId);
        this.file = new File(detailsDir, "local_variable.json");
        String content = IoUtils.readText(this.file);

        // A missing or empty file leaves the map empty.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONArray json;
        try {
            json = new JSONArray(content);

            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                // Every value is read back as a string through optString, so getValueOr's String
                // cast holds for loaded entries.
                this.values.put(item.optString("id"), item.optString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getValueOr(String key, String defaultValue) {
        return values.containsKey(key) ? (String) values.get(key) : defaultValue;
    }
}

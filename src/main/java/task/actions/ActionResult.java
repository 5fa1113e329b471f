package task.actions;

import cn.alrolin.framework.AETask;

import org.json.JSONObject;

/**
 * One condition item of a trigger or scene: it tells whether it holds now and reports itself for
 * playback.
 */
public interface ActionResult {
    boolean execute(AETask task);

    /**
     * The item state reported when the item does not hold.
     */
    int getFailState();

    JSONObject toJson();

    void reset();
}

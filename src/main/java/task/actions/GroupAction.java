/*
 * Treats a nested ActionOptions as a single condition item: execute lets the nested options
 * decide, stores 1 or 2 in itemState, and toJson nests their report under "items" with type 5.
 */
package task.actions;

import cn.alrolin.framework.AETask;

import config.ActionOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bracketed group of condition items, combined by their own relations and used as one item.
 */
public final class GroupAction implements ActionResult {
    public final ActionOptions options = new ActionOptions();
    public int itemState;

    @Override
    public boolean execute(AETask task) {
        boolean result = options.check(task, false);
        itemState = result ? 1 : 2;
        return result;
    }

    @Override
    public int getFailState() {
        return 2;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 5);
            result.put("item_state", itemState);
            result.put("items", options.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in ActionBase, the state is cleared once reported; reset passes to the nested options
        // and leaves this itemState alone.
        itemState = 0;
        return result;
    }

    @Override
    public void reset() {
        options.reset();
    }
}

/*
 * Keeps a named list of actions with a stop flag and options, converts the list to a JSON array of
 * each action's own JSON, and runs the actions in list order on the calling thread.
 */
package cn.alrolin.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

import action.Action;
import config.ActionOptions;

// Action 序列：依次执行每个动作，并按其返回的秒数休眠后再执行下一个。
public final class ActionSequence {
    public String name;
    public boolean stop;
    public ActionOptions options;
    public ArrayList actions;

    public final JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty array, not an error.
        if (this.actions == null) {
            return jsonArray;
        }
        Iterator it = this.actions.iterator();
        while (it.hasNext()) {
            jsonArray.put(((Action) it.next()).toJson());
        }
        return jsonArray;
    }

    public final void runActions(AETask task) throws InterruptedException {
        if (this.actions == null) {
            return;
        }
        Iterator it = this.actions.iterator();
        while (it.hasNext()) {
            double duration = ((Action) it.next()).execute(task);
            if (duration > 0.0d) {
                // Seconds become milliseconds and are truncated, so 1.25 sleeps 1250 ms and 0.0004
                // sleeps 0 ms; an interrupt during the sleep ends the run and skips the remaining
                // actions.
                Thread.sleep((int) (duration * 1000.0d));
            }
        }
    }
}

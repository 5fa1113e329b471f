package config;

import cn.alrolin.framework.AETask;

import java.util.ArrayList;

import org.json.JSONArray;

import task.actions.ActionResult;
import task.actions.GroupAction;
import task.actions.MatchActionBase;

/**
 * The condition items of one trigger (or of a scene's own condition). Items combine from left to
 * right, each by its relation to what precedes it: 2 or, any other value and. An item whose result
 * cannot change the outcome is not run.
 */
public final class ActionOptions {
    public final ArrayList<ActionResult> items = new ArrayList<>();
    public final ArrayList<Integer> relations = new ArrayList<>();
    /**
     * Every per-frame item, those inside groups included; SceneRunner updates them before the
     * triggers are checked.
     */
    public final ArrayList<MatchActionBase> matchActions = new ArrayList<>();

    public void add(ActionResult item, int relation) {
        items.add(item);
        relations.add(relation);
        if (item instanceof MatchActionBase) {
            matchActions.add((MatchActionBase) item);
        } else if (item instanceof GroupAction) {
            matchActions.addAll(((GroupAction) item).options.matchActions);
        }
    }

    /**
     * A scene's own condition is not updated by SceneRunner, so its per-frame items are updated
     * here first. No items holds.
     */
    public boolean check(AETask task, boolean sceneCondition) {
        if (sceneCondition) {
            for (MatchActionBase item : matchActions) {
                item.update(task);
            }
        }
        boolean result = true;
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                boolean or = relations.get(i) == 2;
                if (or == result) continue;
            }
            result = items.get(i).execute(task);
        }
        return result;
    }

    public void reset() {
        for (ActionResult item : items) {
            item.reset();
        }
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (ActionResult item : items) {
            array.put(item.toJson());
        }
        return array;
    }
}

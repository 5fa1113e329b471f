package action;

import android.graphics.Rect;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.NodeInfo;
import cn.alrolin.framework.base.NodeSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.ImageUtils;

/**
 * Clicks nodes of the accessibility tree that the selector picks: all of them, or the one at the
 * index variable's index (the first without one).
 */
public class NodeActionData extends Action {
    public NodeSelector selector;
    public boolean clickAll;
    public double postpone;
    public double pressTime;
    public double interval;
    public AEVariable indexVariable;
    public AEVariable search;
    public AEVariable deviation;
    public int clicked;

    /**
     * The nodes the selector picks within the search variable's first rect, or within the whole
     * tree without one; empty when there is no tree.
     */
    public static List<NodeInfo> findNodes(AETask task, NodeSelector selector, AEVariable search) {
        NodeInfo root = task.getNodeWrapper();
        if (root == null || selector == null) return new ArrayList<>();
        Rect region = null;
        if (search != null && search.getFirstRect() != null) {
            region = ImageUtils.toAndroidRect(search.getFirstRect());
        }
        if (region == null) {
            region = root.getBounds(new Rect());
        }
        return selector.findNodes(root, region);
    }

    @Override
    public double execute(AETask task) throws InterruptedException {
        clicked = 0;
        List<NodeInfo> nodes = findNodes(task, selector, search);
        List<NodeInfo> targets = new ArrayList<>();
        if (clickAll) {
            targets.addAll(nodes);
        } else {
            int index = indexOf(indexVariable);
            if (index >= 0 && index < nodes.size()) targets.add(nodes.get(index));
        }
        Rect bounds = new Rect();
        for (NodeInfo node : targets) {
            if (clicked > 0 && interval > 0) Thread.sleep((long) (interval * 1000));
            node.getBounds(bounds);
            click(task, bounds.centerX(), bounds.centerY(), deviation, pressTime, 1, 0);
            clicked++;
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = record(24, selector != null ? selector.toString() : "");
        try {
            json.put("clicked", clicked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

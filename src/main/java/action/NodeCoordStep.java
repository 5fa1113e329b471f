package action;

import android.graphics.Rect;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.NodeInfo;
import cn.alrolin.framework.base.NodeSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Saves the bounds of the nodes the selector picks into a variable: all or the one at the index.
 */
public class NodeCoordStep extends Action {
    public NodeSelector selector;
    public AEVariable variable;
    public AEVariable search;
    public AEVariable indexVariable;
    public boolean saveAll;

    @Override
    public double execute(AETask task) {
        List<org.opencv.core.Rect> rects = new ArrayList<>();
        Rect bounds = new Rect();
        for (NodeInfo node : NodeActionData.findNodes(task, selector, search)) {
            node.getBounds(bounds);
            rects.add(new org.opencv.core.Rect(bounds.left, bounds.top, bounds.width(), bounds.height()));
        }
        saveRects(task, variable, rects, saveAll, indexVariable);
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(25, variable != null ? variable.label : "");
    }
}

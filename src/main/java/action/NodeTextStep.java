package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.NodeInfo;
import cn.alrolin.framework.base.NodeSelector;

import java.util.List;

import org.json.JSONObject;

/**
 * Sets the text of the node the selector picks (the one at the index), replacing it when clear
 * is set.
 */
public class NodeTextStep extends Action {
    public NodeSelector selector;
    public AEVariable text;
    public boolean clear;
    public AEVariable search;
    public AEVariable indexVariable;
    public double postpone;

    @Override
    public double execute(AETask task) {
        List<NodeInfo> nodes = NodeActionData.findNodes(task, selector, search);
        int index = indexOf(indexVariable);
        if (text != null && index >= 0 && index < nodes.size()) {
            task.screenCapturer.setNodeText(text.getValue() == null ? "" : text.getValue(), clear, nodes.get(index).node);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(23, selector != null ? selector.toString() : "");
    }
}

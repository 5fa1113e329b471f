/*
 * Finds UI nodes below the task's node tree root with nodeSelector, limited to a region, and
 * checks how many were found. When countVariable is set, the count is compared with its number
 * under one of four modes. Returns 2 when the root is missing or nothing is found, 1 when the
 * check holds, and 0 when a comparison fails. The found list stays in nodes for toJson, which
 * lists each node's id, text, class, package and bounds.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.NodeInfo;
import cn.alrolin.framework.base.NodeSelector;
import cn.alrolin.ltlibrary.IoUtils;

import util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public final class NodeCountAction extends MatchActionBase {
    public int mode = -1;
    public ArrayList<NodeInfo> nodes;
    public AEVariable regionVariable;
    public AEVariable countVariable;
    public NodeSelector nodeSelector;


    @Override
    public final int evaluate(final AETask task) {
        // The old list is cleared first, so a missing root makes toJson report an empty array and
        // not stale nodes.
        if (nodes !=null) nodes.clear();
        NodeInfo root = task.getNodeWrapper();
        if (root==null) return 2;

        List<Rect> regionList;
        android.graphics.Rect region = null;
        if (regionVariable!=null) {
            regionList = regionVariable.getRects();
            // Only the first rectangle of the region variable is used.
            if (regionList!=null && regionList.size()>0) region = ImageUtils.toAndroidRect(regionList.get(0));
        }
        // With no usable region, the root's own bounds are searched.
        if (region==null) {
            region = new android.graphics.Rect();
            root.getBounds(region);
        }

        nodes = nodeSelector.findNodes(root,region);
        int resultFlag = 0;
        int count = nodes.size();

        // Zero nodes always give 2, even in mode 1 (not equal) or mode 3 (less than). Example:
        // mode 3 with num 5 and no nodes returns 2, not 1.
        if (count==0) {
            resultFlag = 2;
        } else if (countVariable!=null) {
            String value = countVariable.getValue();
            int num = 1;
            try {
                // A null value also ends at the default, because the resulting exception is caught
                // as well.
                num = Integer.parseInt(value.toString());
            } catch (Exception e) {
                // an unreadable count keeps the default of 1
            }
            // Modes 0 to 3 test equal, not equal, greater and less. Any other mode, the default -1
            // included, gives 1 whenever a node was found. A failed test leaves 0. Example: count
            // 3, num 5, mode 2 returns 0.
            switch (mode) {
                case 0:
                    if (count == num) resultFlag = 1;
                    break;
                case 1:
                    if (count != num) resultFlag = 1;
                    break;
                case 2:
                    if (count > num) resultFlag = 1;
                    break;
                case 3:
                    if (count < num) resultFlag = 1;
                    break;
                default:
                    resultFlag = 1;
                    break;
            }
        } else resultFlag = 1;

        return resultFlag;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 10);
            // The name shown is whatever the selector's toString returns.
            result.put("name", nodeSelector.toString());
            result.put("item_state", itemState);
            JSONArray array = new JSONArray();

            if ((resultFlags & condition) !=0 && confirmTime >0) result.put("confirmed_time", IoUtils.formatNumber(confirmedMillis *1d/1000));

            // node_infos is left out only while nodes has never been assigned.
            if (nodes!=null) {
                for (NodeInfo node : nodes) {
                    android.graphics.Rect rect = new android.graphics.Rect();
                    node.getBounds(rect);
                    JSONObject nodeJson = new JSONObject();
                    nodeJson.put("id", node.id);
                    nodeJson.put("text", node.text);
                    nodeJson.put("class", node.className);
                    nodeJson.put("package", node.packageName);
                    nodeJson.put("x", rect.left);
                    nodeJson.put("y", rect.top);
                    nodeJson.put("w", rect.width());
                    nodeJson.put("h", rect.height());
                    array.put(nodeJson);
                }
                result.put("node_infos", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemState = 0;
        return result;
    }

    @Override
    public final void reset() {

    }
}

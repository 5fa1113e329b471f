package cn.alrolin.framework.base;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of one node of the accessibility tree and, through its children, of the tree below
 * it. node is the live node, for acting on it.
 */
public class NodeInfo {
    public String id;
    public CharSequence text;
    public CharSequence className;
    public CharSequence packageName;
    public CharSequence desc;
    public int depth;
    public int index;
    public AccessibilityNodeInfo node;
    public NodeInfo parent;
    public final Rect bounds = new Rect();
    public final ArrayList<NodeInfo> children = new ArrayList<>();

    public NodeInfo(AccessibilityNodeInfo node, NodeInfo parent, int depth, int index) {
        this.node = node;
        this.parent = parent;
        this.depth = depth;
        this.index = index;
        id = node.getViewIdResourceName();
        text = node.getText();
        className = node.getClassName();
        packageName = node.getPackageName();
        desc = node.getContentDescription();
        node.getBoundsInScreen(bounds);
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                children.add(new NodeInfo(child, this, depth + 1, i));
            }
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public NodeInfo getChild(int i) {
        return children.get(i);
    }

    /**
     * Copies the bounds into out and returns it.
     */
    public Rect getBounds(Rect out) {
        out.set(bounds);
        return out;
    }

    /**
     * This node and all below it, parents before children.
     */
    public List<NodeInfo> getAllNodes() {
        List<NodeInfo> list = new ArrayList<>();
        collect(list);
        return list;
    }

    private void collect(List<NodeInfo> list) {
        list.add(this);
        for (NodeInfo child : children) {
            child.collect(list);
        }
    }
}

package cn.alrolin.framework.base;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The snapshot of a whole window's tree, taken from its root node.
 */
public final class NodeWrapper extends NodeInfo {
    public NodeWrapper(AccessibilityNodeInfo root) {
        super(root, null, 0, 0);
    }
}

package cn.alrolin.framework.base;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Picks nodes by id, text, class, package and description, and optionally by their parent. An
 * empty criterion matches anything; one written /like this/ is a regular expression found in the
 * value; any other must equal the value.
 */
public final class NodeSelector {
    public String id;
    public String text;
    public String className;
    public String packageName;
    public String desc;
    public NodeSelector parent;

    /**
     * Matching nodes of the tree under root (root included) that lie within region, in tree order.
     */
    public ArrayList<NodeInfo> findNodes(NodeInfo root, Rect region) {
        ArrayList<NodeInfo> result = new ArrayList<>();
        Rect bounds = new Rect();
        for (NodeInfo node : root.getAllNodes()) {
            node.getBounds(bounds);
            if (region.contains(bounds) && matches(node)) {
                result.add(node);
            }
        }
        return result;
    }

    public boolean matches(NodeInfo node) {
        if (!matches(id, node.id) || !matches(text, node.text) || !matches(className, node.className)
                || !matches(packageName, node.packageName) || !matches(desc, node.desc)) {
            return false;
        }
        return parent == null || (node.parent != null && parent.matches(node.parent));
    }

    public static boolean matches(String criterion, CharSequence value) {
        if (criterion == null || criterion.isEmpty()) return true;
        if (value == null) return false;
        if (criterion.length() > 2 && criterion.startsWith("/") && criterion.endsWith("/")) {
            return Pattern.compile(criterion.substring(1, criterion.length() - 1)).matcher(value).find();
        }
        return criterion.contentEquals(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "id", id);
        append(sb, "text", text);
        append(sb, "class", className);
        append(sb, "package", packageName);
        append(sb, "desc", desc);
        if (parent != null) sb.append(sb.length() > 0 ? " " : "").append("parent[").append(parent).append(']');
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value == null || value.isEmpty()) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(name).append('=').append(value);
    }
}

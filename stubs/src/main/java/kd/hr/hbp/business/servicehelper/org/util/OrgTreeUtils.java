// Stand-in for the HR base platform: tree look-ups: a node by id, the ids of a node and its descendants.
package kd.hr.hbp.business.servicehelper.org.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class OrgTreeUtils {

    /** The node with the id under root (root included), or null. */
    public static TreeNode getNode(TreeNode root, Object nodeId) {
        if (root == null || nodeId == null) {
            return null;
        }
        return root.getTreeNode(String.valueOf(nodeId));
    }

    /** The ids of the node and, when includeChild, of all its descendants. */
    public static List<Long> getNodeIds(TreeNode node, boolean includeChild) {
        List<Long> ids = new ArrayList<>();
        collect(node, includeChild, ids);
        return ids;
    }

    private static void collect(TreeNode node, boolean includeChild, List<Long> ids) {
        if (node == null) {
            return;
        }
        ids.add(Long.valueOf(node.getId()));
        if (includeChild && node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collect(child, true, ids);
            }
        }
    }
}

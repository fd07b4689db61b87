// Stand-in for the host platform API: the tree of a tree list: its root (built on first use) and the current node.
package kd.bos.list;

import java.util.function.Supplier;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {

    private final Supplier<TreeNode> rootBuilder;
    private TreeNode root;
    private Object currentNodeId;

    public TreeListModel(Supplier<TreeNode> rootBuilder) {
        this.rootBuilder = rootBuilder;
    }

    public TreeNode getRoot() {
        if (root == null) {
            root = rootBuilder.get();
        }
        return root;
    }

    /** The clicked node, the root before any click. */
    public Object getCurrentNodeId() {
        if (currentNodeId == null && getRoot() != null) {
            return getRoot().getId();
        }
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    /** Forgets the root, so that the next read builds it again. */
    public void reset() {
        root = null;
    }
}

// Stand-in for the host platform API: a tree view; keeps its nodes, checked and focused nodes, passes clicks on.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNode> roots = new ArrayList<>();
    private final List<String> checkedNodeIds = new ArrayList<>();
    private final List<String> expandedNodeIds = new ArrayList<>();
    private String focusNodeId;
    private final List<TreeNodeClickListener> clickNodeListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkNodeListeners = new ArrayList<>();

    public TreeView() {
        state.put("nodes", roots);
        state.put("checked", checkedNodeIds);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!clickNodeListeners.contains(listener)) {
            clickNodeListeners.add(listener);
        }
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        if (!checkNodeListeners.contains(listener)) {
            checkNodeListeners.add(listener);
        }
    }

    /** Adds a node under its parent (by parent id) when that parent is in the tree, else as a root; a node whose id is already in the tree replaces it. */
    public void addNode(TreeNode node) {
        if (node == null) {
            return;
        }
        if (findNode(node.getId()) != null) {
            replaceIn(roots, node);
            return;
        }
        TreeNode parent = findNode(node.getParentid());
        if (parent != null) {
            parent.addChild(node);
        } else {
            roots.add(node);
        }
    }

    public void addNodes(List<TreeNode> nodes) {
        if (nodes != null) {
            for (TreeNode node : nodes) {
                addNode(node);
            }
        }
    }

    public void deleteAllNodes() {
        roots.clear();
        focusNodeId = null;
        state.remove("focus");
    }

    /** Replaces the node that has the same id, keeping its place in the tree. */
    public void updateNode(TreeNode node) {
        if (node != null) {
            replaceIn(roots, node);
        }
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node == null ? null : node.getId();
        state.put("focus", focusNodeId);
    }

    public void checkNodes(List<String> nodeIds) {
        if (nodeIds != null) {
            for (String id : nodeIds) {
                if (!checkedNodeIds.contains(id)) {
                    checkedNodeIds.add(id);
                }
            }
        }
    }

    public void uncheckNodes(List<String> nodeIds) {
        if (nodeIds != null) {
            checkedNodeIds.removeAll(new ArrayList<>(nodeIds));
        }
    }

    public void expand(String nodeId) {
        if (nodeId != null && !expandedNodeIds.contains(nodeId)) {
            expandedNodeIds.add(nodeId);
        }
    }

    public TreeState getTreeState() {
        return new TreeState(checkedNodeIds, focusNodeId, expandedNodeIds);
    }

    /** Stand-in runtime: the root nodes shown. */
    public List<TreeNode> getNodes() {
        return roots;
    }

    /** Stand-in runtime: a node of the tree by id, or null. */
    public TreeNode findNode(String nodeId) {
        if (nodeId == null || nodeId.isEmpty()) {
            return null;
        }
        for (TreeNode root : roots) {
            TreeNode found = root.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Stand-in runtime: a user clicked a node; it gets the focus and the click listeners are told. */
    public void fireNodeClick(String nodeId) {
        TreeNode node = findNode(nodeId);
        focusNodeId = nodeId;
        state.put("focus", nodeId);
        Object parentId = node == null ? null : node.getParentid();
        for (TreeNodeClickListener l : new ArrayList<>(clickNodeListeners)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    /** Stand-in runtime: a user checked or unchecked a node; the check listeners are told. */
    public void fireNodeCheck(String nodeId, boolean checked) {
        if (checked) {
            checkNodes(java.util.Collections.singletonList(nodeId));
        } else {
            uncheckNodes(java.util.Collections.singletonList(nodeId));
        }
        TreeNode node = findNode(nodeId);
        Object parentId = node == null ? null : node.getParentid();
        for (TreeNodeCheckListener l : new ArrayList<>(checkNodeListeners)) {
            l.treeNodeCheck(new TreeNodeCheckEvent(this, parentId, nodeId, checked));
        }
    }

    private static boolean removeFrom(List<TreeNode> nodes, String nodeId) {
        if (nodes == null) {
            return false;
        }
        for (Iterator<TreeNode> it = nodes.iterator(); it.hasNext();) {
            TreeNode node = it.next();
            if (nodeId != null && nodeId.equals(node.getId())) {
                it.remove();
                return true;
            }
            if (removeFrom(node.getChildren(), nodeId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean replaceIn(List<TreeNode> nodes, TreeNode node) {
        if (nodes == null) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode old = nodes.get(i);
            if (node.getId() != null && node.getId().equals(old.getId())) {
                if (node.getChildren() == null && old.getChildren() != null) {
                    node.setChildren(old.getChildren());
                }
                nodes.set(i, node);
                return true;
            }
            if (replaceIn(old.getChildren(), node)) {
                return true;
            }
        }
        return false;
    }
}

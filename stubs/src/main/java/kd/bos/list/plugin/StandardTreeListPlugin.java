// Stand-in for the host platform API: base of tree-list plug-ins: shows a tree in control "treeview"; a node click filters the list.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    public static final String TREE_VIEW_KEY = "treeview";

    private final TreeListModel treeModel = new TreeListModel(this::createRoot);

    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** The root of the tree; none by default. */
    protected TreeNode createRoot() {
        return null;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getTreeView();
        if (treeView != null) {
            treeView.addTreeNodeClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showTree();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        treeModel.setCurrentNodeId(evt.getNodeId());
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, evt.getNodeId());
        buildTreeListFilter(event);
        if (getView() instanceof ListView) {
            ((ListView) getView()).setTreeFilter(event.getFilter());
        }
        if (getView() instanceof IListView) {
            ((IListView) getView()).refresh();
        }
    }

    /** A node was clicked: the filter the list gets from it (none by default). */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    /** Builds the tree again and shows it. */
    public void rebuildTreeNode() {
        treeModel.reset();
        showTree();
    }

    protected void showTree() {
        TreeView treeView = getTreeView();
        if (treeView == null) {
            return;
        }
        treeView.deleteAllNodes();
        TreeNode root = treeModel.getRoot();
        if (root != null) {
            treeView.addNode(root);
            TreeNode current = root.getTreeNode(String.valueOf(treeModel.getCurrentNodeId()));
            if (current != null) {
                treeView.focusNode(current);
            }
        }
    }

    private TreeView getTreeView() {
        Control control = getView() == null ? null : getView().getControl(TREE_VIEW_KEY);
        return control instanceof TreeView ? (TreeView) control : null;
    }
}

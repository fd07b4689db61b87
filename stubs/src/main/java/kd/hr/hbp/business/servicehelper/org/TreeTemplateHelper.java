// Stand-in for the HR base platform: builds the admin-org tree from the structure rows in the store, cached per page.
package kd.hr.hbp.business.servicehelper.org;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import standin.Store;

public class TreeTemplateHelper {

    public static final String CACHE_ROOT = "orgtree_root";
    public static final String CACHE_STRUCT_LONG_NUMBER = "orgtree_structlongnumber";

    /** Drops the cached tree, so that the next read builds it again. */
    public static void removeRootAndStructLongNumberCache(IPageCache pageCache) {
        pageCache.remove(CACHE_ROOT);
        pageCache.remove(CACHE_STRUCT_LONG_NUMBER);
    }

    /** The cached tree of the page, or a tree built now (and cached). */
    public static TreeNode getRoot(IPageCache pageCache, OrgTreeModel model, long structProjectId, boolean showDisabled) {
        String cached = pageCache.get(CACHE_ROOT);
        if (cached != null) {
            return JSON.parseObject(cached, TreeNode.class);
        }
        TreeNode root = buildTree(model, structProjectId, showDisabled);
        if (root != null) {
            pageCache.put(CACHE_ROOT, JSON.toJSONString(root));
            Map<String, String> longNumbers = new LinkedHashMap<>();
            collectLongNumbers(root, longNumbers);
            pageCache.put(CACHE_STRUCT_LONG_NUMBER, JSON.toJSONString(longNumbers));
        }
        return root;
    }

    /**
     * The tree of the structure rows: node id = adminorg id, parent = parentorg, text = the org's name, long number =
     * structlongnumber. Rows of other structure projects (when the model filters by project) and disabled rows
     * (enable = "0", unless shown) are left out. The root is the row without a parent; null when there are no rows.
     */
    public static TreeNode buildTree(OrgTreeModel model, long structProjectId, boolean showDisabled) {
        List<QFilter> filters = new ArrayList<>();
        if (model.isFilterStructProject() && structProjectId != 0L) {
            filters.add(new QFilter("structproject", "=", structProjectId));
        }
        if (!showDisabled) {
            filters.add(new QFilter("enable", "!=", "0"));
        }
        List<DynamicObject> rows = Store.get().query(model.getStructEntity(), filters.toArray(new QFilter[0]));
        rows.sort(Comparator.comparing(r -> String.valueOf(r.getString("structlongnumber"))));
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        Map<String, String> parents = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            String id = String.valueOf(row.getLong("adminorg"));
            String parent = row.getLong("parentorg") == 0L ? null : String.valueOf(row.getLong("parentorg"));
            DynamicObject org = row.getDynamicObject("adminorg");
            String name = org == null || org.get("name") == null ? id : org.getString("name");
            TreeNode node = new TreeNode(parent == null ? "" : parent, id, name);
            node.setLongNumber(row.getString("structlongnumber"));
            node.setLeaf(true);
            nodes.put(id, node);
            parents.put(id, parent);
        }
        TreeNode root = null;
        for (Map.Entry<String, TreeNode> e : nodes.entrySet()) {
            TreeNode parent = parents.get(e.getKey()) == null ? null : nodes.get(parents.get(e.getKey()));
            if (parent != null) {
                parent.addChild(e.getValue());
                parent.setLeaf(false);
            } else if (root == null) {
                root = e.getValue();
                root.setIsOpened(true);
            } else {
                root.addChild(e.getValue());
                root.setLeaf(false);
            }
        }
        return root;
    }

    private static void collectLongNumbers(TreeNode node, Map<String, String> out) {
        out.put(node.getId(), node.getLongNumber());
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collectLongNumbers(child, out);
            }
        }
    }
}

// Stand-in for the HR base platform: list plug-in base with the admin-org tree (from the store); a node click filters the list fields of getHRFilterFieldInfo by the node's orgs.
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public class HRAdminOrgTreeList extends StandardTreeListPlugin {

    private final OrgTreeModel orgTreeModel = new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
            OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);

    /** The org structure entity the tree is built from (fields adminorg, parentorg, structlongnumber). */
    public String getEntityName() {
        return orgTreeModel.getStructEntity();
    }

    @Override
    protected TreeNode createRoot() {
        return TreeTemplateHelper.getRoot(getPageCache(), orgTreeModel, 0L, false);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        e.setFilter(buildNodeClickFilter(e));
    }

    /** The node and its sub-orgs, on every list field of getHRFilterFieldInfo (or-ed); none for the root. */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {
        TreeNode root = getTreeModel().getRoot();
        if (root == null || root.getId().equals(String.valueOf(event.getNodeId()))) {
            return null;
        }
        List<Long> ids = OrgTreeUtils.getNodeIds(OrgTreeUtils.getNode(root, event.getNodeId()), true);
        QFilter filter = null;
        HRFilterFieldInfo info = getHRFilterFieldInfo();
        List<HRFilterFieldItemInfo> items = info == null ? new ArrayList<HRFilterFieldItemInfo>() : info.getItems();
        for (HRFilterFieldItemInfo item : items) {
            QFilter one = new QFilter(item.getListField(), QCP.in, ids);
            filter = filter == null ? one : filter.or(one);
        }
        return filter;
    }

    /** The list field holding the admin org. */
    protected String getListPermProKey() {
        return "adminorg";
    }

    /** Which list fields a node click filters. */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        List<HRFilterFieldItemInfo> items = new ArrayList<>();
        items.add(new HRFilterFieldItemInfo("adminorg", getListPermProKey()));
        return new HRFilterFieldInfo(items);
    }
}

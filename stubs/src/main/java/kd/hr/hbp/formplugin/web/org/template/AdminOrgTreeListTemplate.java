// Stand-in for the HR base platform: list plug-in base with an admin-org tree (from the store); the list holds the user's permitted admin orgs, a node click filters it by the node's orgs.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public class AdminOrgTreeListTemplate extends StandardTreeListPlugin {

    private final OrgTreeModel orgTreeModel;

    public AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    public StructProjectCapable getStructProjectCapable() {
        return new StructProjectCapable(getView());
    }

    /**
     * The list's data permission: only the admin orgs the user may view on the list's entity (on the caller's
     * entity for a lookup) in the list field; no limit when granted all orgs.
     */
    @Override
    public void initialize() {
        super.initialize();
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        String entity = parameter.isLookUp() ? parameter.getParentFormId() : ((IListView) getView()).getBillFormId();
        HasPermOrgResult perm = PermissionServiceHelper.getPermDims(RequestContext.get().getCurrUserId(), null, entity,
                "47150e89000000ac", OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity());
        if (!perm.hasAllOrgPerm()) {
            parameter.getListFilterParameter().getQFilters().add(new QFilter(getListPermProKey(), QCP.in, perm.getHasPermOrgs()));
        }
    }

    /** The tree of the structure rows of the current project; disabled orgs only with custom param "chkshowdisable". */
    @Override
    protected TreeNode createRoot() {
        long projectId = getStructProjectCapable().getStructProject().getLong("id");
        return TreeTemplateHelper.getRoot(getPageCache(), orgTreeModel, projectId, isShowDisabled());
    }

    protected boolean isShowDisabled() {
        Object param = getView().getFormShowParameter().getCustomParam("chkshowdisable");
        if (param == null) {
            return orgTreeModel.isShowDisabled();
        }
        return Boolean.TRUE.equals(param) || "true".equalsIgnoreCase(param.toString()) || "1".equals(param.toString());
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        e.setFilter(buildNodeClickFilter(e));
    }

    /** The list field in the ids of the node (and of its sub-orgs when children are included); none for the whole tree. */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {
        TreeNode root = getTreeModel().getRoot();
        boolean includeChild = isInCludeChild();
        if (root == null || includeChild && root.getId().equals(String.valueOf(event.getNodeId()))) {
            return null;
        }
        List<Long> ids = OrgTreeUtils.getNodeIds(OrgTreeUtils.getNode(root, event.getNodeId()), includeChild);
        return new QFilter(getListPermProKey(), QCP.in, ids);
    }

    /** Ticking "include sub-orgs" (model field chkincludechild) queries the list again. */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if ("chkincludechild".equals(e.getProperty().getName()) && getView() instanceof IListView) {
            ((IListView) getView()).refresh();
        }
    }

    /** A row click moves the tree's current node to the node this returns (none by default). */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Long nodeId = getCurNodeIdByRowClick(evt);
        if (nodeId != null) {
            getTreeModel().setCurrentNodeId(String.valueOf(nodeId));
        }
    }

    public Long getCurNodeIdByRowClick(ListRowClickEvent evt) {
        return null;
    }

    /** The list field holding the admin org. */
    protected String getListPermProKey() {
        return "adminorg";
    }

    /** Whether a node click takes the node's sub-orgs too. */
    public boolean isInCludeChild() {
        return orgTreeModel.isIncludeChild();
    }

    /** For an F7 list: the field of the parent form the list fills (custom param "f7PropKey"), else the list field. */
    public String getParentF7PropWrap(ListShowParameter listParameter) {
        Object key = listParameter.getCustomParam("f7PropKey");
        return key == null || key.toString().isEmpty() ? getListPermProKey() : key.toString();
    }
}

/*
 * Admin-org tree list that narrows list rows in setFilter rather than on node click;
 * buildNodeClickFilter and getCurNodeIdByRowClick both return null. For the current node it
 * queries the org-team structure entity, either for the node alone or for its subtree. The query
 * is limited to valid data statuses and the current structure project, and intersected with the
 * admin orgs the permission service allows. It then adds an "in" filter on the permission property
 * for the matching orgteamhisid values. If any step throws, an empty "in" filter is added, so the
 * list shows no rows instead of unfiltered rows. It also builds the parameter for a floating
 * tree-filter dialog.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 全团组织树列表 动态组织  管理权限数据交集设置
 * 按当前选中节点过滤列表，并与有权限的管理组织取交集
 */
public class SWCAdminOrgTreeNewList extends AdminOrgTreeListTemplate {
    private static final Log log = LogFactory.getLog(SWCAdminOrgTreeNewList.class);

    public SWCAdminOrgTreeNewList() {
        // The default tree model uses the admin structure and admin main entities with fixed
        // flags.
        super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(), OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(),
                Boolean.TRUE, Boolean.TRUE, Boolean.FALSE));
    }


    public SWCAdminOrgTreeNewList(OrgTreeModel orgTreeModel){
        super(orgTreeModel);
    }
    /**
     * 权限替换字段
     * 
     * @return
     */
    protected String getListPermProKey() {
       // A "listPermProKey" custom parameter overrides the list field that the permission filter
       // targets. When it is absent or empty, the field is "adminorg".
       String listPermProKey = (String)getView().getFormShowParameter().getCustomParam("listPermProKey");
       if (SWCStringUtils.isNotEmpty(listPermProKey)){
          return  listPermProKey;
       }
       return "adminorg";
    }



    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {

        // No node-click filter is built here, because list narrowing happens in setFilter.
        return null;
    }

    /**
     * A subclass may return an entity number to force the permission entity in lookup mode. Null
     * keeps the entity derived from the parent form.
     */
    protected String  getEntityNumber(){
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        try {
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            // The current node id is compared as a long after String.valueOf, so both Long and
            // String ids work.
            long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            boolean isInCludeChild = this.isInCludeChild();
            // 选的全团节点且包含子组织，默认所有
            if (isInCludeChild && rootOrgId == Long.parseLong(String.valueOf(currentNodeId))) {
                return;
            }
            // The current node is looked up in the cached tree, and its long number drives the
            // subtree match.
            TreeNode currentNode = OrgTreeUtils.getNode(getTreeModel().getRoot(), currentNodeId);
            String currentStructLongNumber = currentNode.getLongNumber();

            SWCDataServiceHelper orm = new SWCDataServiceHelper(OrgTreeDynEnum.ORG_TEAM_STRUCT.getDynEntity());
            // For long number "A!B", this matches "A!B" itself and descendants such as "A!B!C",
            // but not "A!BC".
            QFilter adminOrgFilter = new QFilter("structlongnumber", "=", currentStructLongNumber)
                    .or("structlongnumber", "like", currentStructLongNumber + "!%");
            if (!isInCludeChild) {// 如果不含子级，即选的当前节点
                // This replaces the subtree filter entirely, so for node 100 only rows with
                // orgteam 100 match.
                adminOrgFilter = new QFilter("orgteam", "=", Long.parseLong(String.valueOf(currentNodeId)));
            }
            adminOrgFilter.and("datastatus", "in", SWCHisBaseConstants.getValidStatus());
            adminOrgFilter.and("structproject", "=",
                    Long.valueOf(getStructProjectCapable().getStructProject().getLong("id")));
            // 获取有权限的管理组织，和当前过滤取交集
            Set<Long> permAdminOrgIds = getPermAdminOrgIds();
            // Null skips the permission restriction. An empty set still restricts the query, so it
            // matches nothing.
            if (null != permAdminOrgIds) {
                adminOrgFilter.and("orgteamhisid", "in", permAdminOrgIds);
            }
            DynamicObject[] arr = orm.queryOriginalArray("orgteamhisid", adminOrgFilter.toArray());
            // 获取分布信息后的组织，直接拿过滤去缩小范围
            List<Long> allOrgBoIds = Arrays.stream(arr).map(dy -> dy.getLong("orgteamhisid")).collect(Collectors.toList());
            // The filter is added only when the event's filter list is non-null. Otherwise nothing
            // is changed.
            if (setFilterEvent.getQFilters() != null) {
                String field = getListPermProKey();
                QFilter qFilter = new QFilter(field, QCP.in, allOrgBoIds);
                setFilterEvent.getQFilters().add(qFilter);
            }
        } catch (Exception ex) {
            // On failure the list gets an "in" filter with an empty list, which hides all rows.
            log.error(ex);
            if (setFilterEvent.getQFilters() != null) {
                setFilterEvent.getQFilters().add(new QFilter(getListPermProKey(), QCP.in, Collections.emptyList()));
            }
        }

    }

    /**
     * By default the permission entity is the list's own bill form. In lookup mode it becomes the
     * parent form id. When that parent is the generic "bos_list", the bill form of the parent
     * page's list is used instead. A non-null getEntityNumber overrides both. In lookup mode the
     * property key comes from getParentF7PropWrap, and the fixed permission item is then passed to
     * the permission service.
     */
    private Set<Long> getPermAdminOrgIds() {
        String permEntity = ((ListView)getView()).getBillFormId();//权限实体必须是列表的主实体
         String permItemId = "47150e89000000ac";//列表查看控制点
         String propKey = getListPermProKey();
         boolean isF7 =  ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp();
         if(isF7){
             ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
              permEntity = listParameter.getParentFormId();
             if("bos_list".equals(permEntity)){
                 permEntity = ((ListView)this.getView().getView((this.getView().getFormShowParameter().getParentPageId()))).getBillFormId();
             }
             if (this.getEntityNumber() != null) {//兼容视图弹出组织管理权限
                 permEntity = this.getEntityNumber();
             }
             propKey = getParentF7PropWrap(listParameter);
         }

        return  SWCPermissionServiceHelper.getAdminOrgSetByPermItem("/UHMBBGZQ65X",permEntity,permItemId,propKey);
    }

    /**
     * 从树节点绑定获取到的id
     * 
     * @return
     */
    @Override
    public Long getCurNodeIdByRowClick(ListRowClickEvent evt) {
        // Returns null, so a row click gives no node id.
        return null;
    }

    /**
     * 单选树上方复选框，默认是需要展示的
     * 
     * @return
     */
    public boolean isInCludeChild() {
        // If the form has no "chkincludechild" property, children are included by default, which
        // lets the root-node early return in setFilter apply.
        if (this.getModel().getProperty("chkincludechild") != null) {
            return this.getModel().getDataEntity(true).getBoolean("chkincludechild");

        }
        return true;
    }

    /**
     * 构建组织架构筛选弹窗
     * @return 弹出表单所需参数
     */
    public FormShowParameter showAdminOrgTreeFilterDialog() {
        // Builds a floating panel anchored right-center on "btntreefilter", sized 140px by 50px,
        // for the "hsbp_orgtreefiter" form, with a localized "show disabled" caption. The caller
        // is responsible for showing it.
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Floating);
        openStyle.setFloatingDirection(FloatingDirection.RightCenter);
        openStyle.setTargetKey("btntreefilter");
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("140px");
        cssValue.setHeight("50px");
        openStyle.setInlineStyleCss(cssValue);
        formShowParameter.setFormId("hsbp_orgtreefiter");
        formShowParameter.setHasRight(true);
        formShowParameter.setCaption(
            ResManager.loadKDString("显示禁用", "SWCAdminOrgTreeNewList_0", "swc-hsbp-formplugin", new Object[0]));
        return formShowParameter;
    }
}

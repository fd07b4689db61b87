/*
 * Admin-org tree list that filters list rows when a tree node is clicked. The root node adds no
 * filter. Any other node is resolved to its structure long number. The node and all organizations
 * below it are collected, and the list's admin-org field is restricted to their ids. The same
 * overridable field name feeds the tree filter mapping. A helper also loads permitted admin orgs
 * for the app and entity taken from the list's show parameter.
 */
package kd.swc.hsbp.formplugin.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRAdminOrgTreeList;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.swc.hsbp.common.util.SWCPermUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 全团组织树列表 动态组织  管理权限数据交集设置
 * 选中某一节点时，过滤出该节点及其下级组织的数据
 */
public class SWCAdminOrgTreeList extends HRAdminOrgTreeList {

    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {

        String field =getAdminOrgPermFilterField();

        // The node id arrives as an Object. It is compared as a string and converted to Long for
        // the query.
        String focusNodeId = event.getNodeId().toString();
        QFilter nodeClickFilter = null;
        // Clicking the root leaves nodeClickFilter null, so no node filter is added.
        if (!getTreeModel().getRoot().getId().equals(focusNodeId)) {
            QFilter focusNodeFilter = new QFilter("adminorg.id", QCP.equals, Long.valueOf(focusNodeId));
            DynamicObject focusNodeDy = HRBaseDaoFactory.getInstance(getEntityName()).queryOne("structlongnumber", focusNodeFilter);
            String focusNodeLongNumber = focusNodeDy.getString("structlongnumber");
            // The separator is part of the pattern. For node long number "A!B", the pattern
            // matches "A!B!C" and "A!B!C!D" but not "A!BC". The node itself is added by the id
            // filter or-ed in below, because its own long number has no trailing "!".
            QFilter filter = new QFilter("structlongnumber", QCP.like, focusNodeLongNumber + "!%");
            filter.or(focusNodeFilter);


            QFilter[] filters = {filter};
            // adminorg.id is aliased as "adminorg", which is the name read back in the loop.
            DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance(getEntityName()).queryColl("adminorg.id adminorg", filters, (String) null);
            List<Long> ids = Lists.newArrayListWithExpectedSize(dyColl.size());
            for (DynamicObject dyObj : dyColl) {
                ids.add(dyObj.getLong("adminorg"));
            }
            // The filter targets getAdminOrgPermFilterField, so a subclass that overrides it
            // changes which list field is restricted.
            nodeClickFilter = new QFilter(field, QCP.in, ids);
        }
        return nodeClickFilter;
    }


    /**
     * Subclasses can override this to change the list field. Both the node-click filter and the
     * tree filter mapping use it, which keeps them consistent.
     */
    protected String getAdminOrgPermFilterField(){
        return "adminorg";
    }

    @Override
    protected String getListPermProKey() {
        return "adminorg";
    }

    /**
     * 自定义组织树过滤条件
     */
    @Override
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        String field = getAdminOrgPermFilterField();
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = Lists.newArrayList();
        // Maps the tree's "adminorg" key to the list field from getAdminOrgPermFilterField.
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", field);
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        return new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }

    /**
     * Returns an empty set when either the app id or the entity id is empty. Otherwise it returns
     * what SWCPermUtils.getAllPermAdminOrgs gives for the pair.
     */
    public Set<Long> getAdminOrgIds() {
        String appId = getAppId();
        String entityId = getEntityId();
        Set<Long> adminOrgIds = Sets.newHashSet();
        if (!SWCStringUtils.isEmpty(appId) && !SWCStringUtils.isEmpty(entityId)) {
            adminOrgIds = SWCPermUtils.getAllPermAdminOrgs(appId, entityId);
        }
        return adminOrgIds;
    }

    public String getAppId() {
        // The cast requires the view to have been opened with a ListShowParameter.
        ListShowParameter listParameter = (ListShowParameter) getView().getFormShowParameter();
        return HRPermUtil.getAppIdFromShowParam(listParameter);
    }

    protected String getEntityId() {
        ListShowParameter listParameter = (ListShowParameter) getView().getFormShowParameter();
        return listParameter.getBillFormId();
    }

}

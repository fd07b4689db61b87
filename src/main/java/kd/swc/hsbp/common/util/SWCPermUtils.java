package kd.swc.hsbp.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * Permission helpers of the lists.
 */
public class SWCPermUtils {

    private static final String PROP_ADMINORG = "adminorg";

    private SWCPermUtils() {
    }

    /**
     * The admin orgs in which the current user may view the entity in the app. A grant without
     * range gives every admin org; no grant gives none.
     */
    public static Set<Long> getAllPermAdminOrgs(String appId, String entityId) {
        // Any non-null set, even an empty one, is returned as is. Null stands for an unlimited
        // grant.
        Set<Long> adminOrgIds = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(appId, entityId,
                SWCPermissionServiceHelper.PERMITEM_VIEW, PROP_ADMINORG);
        if (adminOrgIds != null) {
            return adminOrgIds;
        }
        // Keeps query order and drops repeated ids.
        Set<Long> allIds = new LinkedHashSet<>(16);
        DynamicObject[] adminOrgs = new SWCDataServiceHelper(OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity())
                .query("id", null);
        for (DynamicObject adminOrg : adminOrgs) {
            allIds.add(adminOrg.getLong("id"));
        }
        return allIds;
    }
}

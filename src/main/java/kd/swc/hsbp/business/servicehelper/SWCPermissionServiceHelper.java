/*
 * Answers permission questions from the platform's authorization: whether a user holds a
 * permission item on an entity, and which business orgs, admin orgs and employee groups fall
 * within the current user's range. hasPerm takes the user explicitly, while the scope methods read
 * the request user through currUserId. checkCancelDataAndFunctionRightWithException chains these
 * checks for an open page. It tests the view permission first and then, when asked, whether the
 * saved record still exists and whether its main org is within the user's view scope, throwing
 * KDBizException at the first failure.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬权限服务：功能权限与组织、行政组织、员工组范围都取自平台的用户授权，未授权即无权限。
 */
public class SWCPermissionServiceHelper {

    /**
     * 查看权限项
     */
    public static final String PERMITEM_VIEW = "47150e89000000ac";

    /**
     * Entity number of employee groups, used both as the permission dimension and as the entity
     * queried when the user's scope is unlimited.
     */
    private static final String ENTITY_EMPGROUP = "hbss_empgroup";

    /**
     * 用户是否有实体的权限项
     */
    public static boolean hasPerm(Long userId, String appId, String entityNumber, String permItemId) {
        // A missing user is denied without calling the platform.
        if (userId == null) {
            return false;
        }
        return PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId);
    }

    /**
     * 当前用户有权限的业务组织
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber, String permItemId) {
        return PermissionServiceHelper.getAllPermOrgs(currUserId(), appId, entityNumber, permItemId);
    }

    /**
     * 当前用户按权限项有权限的行政组织
     *
     * @return 行政组织id集合，null 表示不限范围
     */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        // Asks for the admin-org dimension of this permission item, not the business-org scope
        // that getPermOrgs returns.
        HasPermOrgResult permAdminOrgs = PermissionServiceHelper.getPermDims(currUserId(), appId, entityNumber,
                permItemId, OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity());
        // Full scope comes back as null instead of a list of every org, so callers must test for
        // null before filtering by the result.
        if (permAdminOrgs.hasAllOrgPerm()) {
            return null;
        }
        // The LinkedHashSet drops duplicate ids but keeps the order the platform returned them in.
        return new LinkedHashSet<>(permAdminOrgs.getHasPermOrgs());
    }

    /**
     * 当前用户在应用下有权限的员工组
     */
    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        // The employee-group dimension is read for the whole app, since neither an entity nor a
        // permission item is passed.
        HasPermOrgResult permEmpgroups = PermissionServiceHelper.getPermDims(currUserId(), appNumber, null, null,
                ENTITY_EMPGROUP);
        if (!permEmpgroups.hasAllOrgPerm()) {
            return new ArrayList<>(permEmpgroups.getHasPermOrgs());
        }
        // Unlike getAdminOrgSetByPermItem, full scope is expanded into the ids of all employee
        // groups, so a list is returned in both cases.
        DynamicObject[] empgroups = new SWCDataServiceHelper(ENTITY_EMPGROUP).query("id", null);
        return SWCDataServiceHelper.toLongList(empgroups, "id");
    }

    /**
     * 校验当前用户对页面实体的功能权限（查看），以及当前数据是否仍存在、是否在有权限的组织内，不满足时抛出异常。
     *
     * @param view 页面
     * @param checkData 是否校验当前数据
     */
    public static void checkCancelDataAndFunctionRightWithException(IFormView view, boolean checkData) {
        if (view == null) {
            return;
        }
        String entityNumber = view.getEntityId();
        // Falls back to the model's entity type name when the view has no entity id; if neither is
        // available, all checks are skipped without error.
        if (SWCStringUtils.isEmpty(entityNumber) && view.getModel() != null) {
            entityNumber = view.getModel().getDataEntityType().getName();
        }
        if (SWCStringUtils.isEmpty(entityNumber)) {
            return;
        }
        String appId = view.getFormShowParameter().getServiceAppId();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObjectType entityType = serviceHelper.getDataEntityType();
        String entityName = entityType.getDisplayName().getLocaleValue();
        // The view permission is checked for every page, even when checkData is false.
        if (!hasPerm(currUserId(), appId, entityNumber, PERMITEM_VIEW)) {
            throw new KDBizException(String.format("无“%s”的查看权限，请联系管理员。", entityName));
        }
        if (!checkData || view.getModel() == null || view.getModel().getDataEntity() == null) {
            return;
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // A record not yet saved is left unchecked: one not loaded from the database, or one whose
        // key is null, empty or "0".
        Object pk = dataEntity.getPkValue();
        // 新增未保存的数据不校验
        if (!dataEntity.getDataEntityState().getFromDatabase() || pk == null || "0".equals(pk.toString())
                || pk.toString().isEmpty()) {
            return;
        }
        // Re-reads the record by its key, so a row deleted elsewhere after the page opened is
        // caught here.
        DynamicObject data = serviceHelper.queryOne(pk);
        if (data == null) {
            throw new KDBizException(String.format("“%s”的当前数据已被删除，请刷新后再试。", entityName));
        }
        // Only a main entity type declares a main org field, and without one the org check is
        // skipped.
        String mainOrg = entityType instanceof MainEntityType ? ((MainEntityType) entityType).getMainOrg() : null;
        if (SWCStringUtils.isEmpty(mainOrg)) {
            return;
        }
        // A record whose org reads as 0 passes without an org check.
        long orgId = data.getLong(mainOrg);
        HasPermOrgResult permOrgs = getPermOrgs(appId, entityNumber, PERMITEM_VIEW);
        // The record's org must be in the user's business-org scope for the view item, unless that
        // scope covers all orgs.
        if (orgId != 0L && !permOrgs.hasAllOrgPerm() && !permOrgs.getHasPermOrgs().contains(orgId)) {
            throw new KDBizException(String.format("无“%s”当前数据所属组织的查看权限，请联系管理员。", entityName));
        }
    }

    /**
     * Each scope method reads the user again on every call rather than holding it.
     */
    private static long currUserId() {
        return RequestContext.get().getCurrUserId();
    }
}

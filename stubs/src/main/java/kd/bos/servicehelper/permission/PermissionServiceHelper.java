// Stand-in for the host platform API: permission checks answered from grant rows in the store (entity standin_permgrant); no rows, no permission.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

/**
 * Grants are rows of entity {@value #GRANT_ENTITY}, one permission per row:
 * <pre>
 * user      long    the user id the grant is for (required)
 * app       text    app id; empty = any app
 * entity    text    entity / form id; empty = any entity
 * permitem  text    permission item id (e.g. 47150e89000000ac = view); empty = any item
 * dimtype   text    the dimension the org field means: bos_org (default when empty), or another
 *                   dimension entity such as an admin-org or employee-group entity
 * org       long    the org (dimension) id; 0 or empty = all orgs of that dimension
 * </pre>
 * A null app, entity or permission item in a question matches every grant.
 * Example: {"standin_permgrant":[{"user":1,"entity":"hsbp_demo","permitem":"47150e89000000ac","org":100000}]}
 */
public class PermissionServiceHelper {

    public static final String GRANT_ENTITY = "standin_permgrant";
    public static final String DIM_ORG = "bos_org";

    /** Whether the user holds the permission item on the entity in any org. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !grants(userId, appId, entityNum, permItemId, null).isEmpty();
    }

    /** Whether the user holds the permission item on the entity in the org (or in all orgs). */
    public static boolean checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult result = getAllPermOrgs(userId, appId, entityNum, permItemId);
        return result.hasAllOrgPerm() || result.getHasPermOrgs().contains(orgId);
    }

    /** The business orgs in which the user holds the permission item on the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return getPermDims(userId, appId, entityNum, permItemId, DIM_ORG);
    }

    /** The ids of the dimension (org, admin org, employee group, ...) in which the user holds the permission item. */
    public static HasPermOrgResult getPermDims(long userId, String appId, String entityNum, String permItemId,
            String dimType) {
        boolean all = false;
        List<Long> ids = new ArrayList<>();
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId, dimType)) {
            long org = grant.getLong("org");
            if (org == 0L) {
                all = true;
            } else if (!ids.contains(org)) {
                ids.add(org);
            }
        }
        return new HasPermOrgResult(all, ids);
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNum, String permItemId,
            String dimType) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : Store.get().query(GRANT_ENTITY, new QFilter("user", "=", userId))) {
            if (matches(row.getString("app"), appId) && matches(row.getString("entity"), entityNum)
                    && matches(row.getString("permitem"), permItemId) && dimMatches(row.getString("dimtype"), dimType)) {
                list.add(row);
            }
        }
        return list;
    }

    private static boolean matches(String granted, String asked) {
        return asked == null || granted == null || granted.isEmpty() || granted.equals(asked);
    }

    private static boolean dimMatches(String granted, String asked) {
        if (asked == null) {
            return true;
        }
        String dim = granted == null || granted.isEmpty() ? DIM_ORG : granted;
        return dim.equals(asked);
    }
}

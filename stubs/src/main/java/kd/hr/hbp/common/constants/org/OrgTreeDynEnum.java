// Stand-in for the HR base platform: the entities behind the org trees (admin-org structure, admin org, org-team structure).
package kd.hr.hbp.common.constants.org;

/**
 * Entities (rows in the store):
 * <pre>
 * hbp_adminorg        admin org: number, name, enable
 * hbp_adminorgstruct  one row per admin org in a structure: adminorg, parentorg (basedata hbp_adminorg),
 *                     structlongnumber (numbers joined by "!"), structproject (basedata hbp_structproject), enable
 * hbp_orgteamstruct   org-team structure history rows: orgteam, orgteamhisid, structlongnumber,
 *                     structproject, datastatus
 * hbp_structproject   structure projects: number, name, isdefault
 * </pre>
 */
public enum OrgTreeDynEnum {
    ADMIN_MAIN_ENTITY("hbp_adminorg"), ADMIN_STRUCT("hbp_adminorgstruct"), ORG_TEAM_STRUCT("hbp_orgteamstruct");

    public static final String STRUCT_PROJECT = "hbp_structproject";

    private final String dynEntity;

    OrgTreeDynEnum(String dynEntity) {
        this.dynEntity = dynEntity;
    }

    public String getDynEntity() {
        return dynEntity;
    }
}

// Stand-in for the host platform API: org facts from the store (entity bos_org): the root org is the org without a parent.
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrgUnitServiceHelper {

    /** The root org id of the host when no org rows are loaded. */
    public static final long DEFAULT_ROOT_ORG_ID = 100000L;

    /** The id of the first bos_org row that has no parent; the host's fixed root id when there is none. */
    public static long getRootOrgId() {
        for (DynamicObject org : Store.get().query("bos_org")) {
            if (org.getLong("parent") == 0L) {
                return Store.toLong(org.getPkValue());
            }
        }
        return DEFAULT_ROOT_ORG_ID;
    }
}

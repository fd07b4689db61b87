// Stand-in for the host platform API: org facts from the store (entity bos_org): the root org is the org without a parent.
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrgUnitServiceHelper {

    /** The id of the first bos_org row that has no parent; 0 (no org's id) when no org rows are loaded. */
    public static long getRootOrgId() {
        for (DynamicObject org : Store.get().query("bos_org")) {
            if (org.getLong("parent") == 0L) {
                return Store.toLong(org.getPkValue());
            }
        }
        return 0L;
    }
}

/*
 * Bill list that reports the entity type given to its constructor, and falls back to the inherited
 * lookup only when that type is null.
 */
package kd.swc.hsbp.formplugin.web.dynamiclist;

import kd.bos.entity.EntityType;
import kd.bos.list.BillList;

public class SWCEntityTypeBillList extends BillList {

    private EntityType entityType;

    public SWCEntityTypeBillList(EntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public EntityType getEntityType() {
        super.getEntityType();
        if (this.entityType == null) {
            return super.getEntityType();
        }
        return this.entityType;
    }
}

// Stand-in for the host platform API: several references to base-data rows, kept as rows with fbasedataid.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {

    public static final String BASEDATA_ID = "fbasedataid";

    public MulBasedataProp(String name, String baseEntityId) {
        DynamicObjectType item = new DynamicObjectType(name);
        BasedataProp ref = new BasedataProp();
        ref.setName(BASEDATA_ID);
        ref.setBaseEntityId(baseEntityId);
        item.addProperty(ref);
        setName(name);
        setItemType(item);
    }

    public IDataEntityProperty getRefBaseProp() {
        return getDynamicCollectionItemPropertyType().getProperty(BASEDATA_ID);
    }

    public String getBaseEntityId() {
        return ((BasedataProp) getRefBaseProp()).getBaseEntityId();
    }

    @Override
    public String getBasePropDisplayValue(DynamicObject row) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject item : row.getDynamicObjectCollection(this)) {
            sb.append(sb.length() == 0 ? "" : ";")
                    .append(((BasedataProp) getRefBaseProp()).getDisplayValue(item.getDynamicObject(BASEDATA_ID)));
        }
        return sb.toString();
    }
}

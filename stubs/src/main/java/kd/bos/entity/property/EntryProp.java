// Stand-in for the host platform API: the property holding an entry's rows.
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class EntryProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty {

    public EntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }
}

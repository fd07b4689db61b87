// Stand-in for the host platform API: writes data entities straight into the in-memory store.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import standin.Store;

public class BusinessDataWriter {

    private BusinessDataWriter() {
    }

    /** Saves every object (ids are assigned on the objects themselves) and returns them. */
    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        for (Object obj : dataEntities) {
            Store.get().save((DynamicObject) obj);
        }
        return dataEntities;
    }
}

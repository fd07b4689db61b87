// Stand-in for the host platform API: deletes the stored rows of an entity that pass the filters.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Returns the number of rows deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.get().query(entityName, filters)) {
            count += Store.get().delete(entityName, row.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}

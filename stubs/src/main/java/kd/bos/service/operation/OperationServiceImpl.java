// Stand-in for the host platform API: runs an operation on data entities without a view; save and delete go to the store.
package kd.bos.service.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Meta;
import standin.Store;

public class OperationServiceImpl {

    /**
     * The operation type comes from the entity's form metadata (operations: key -> type), else the key
     * itself: save stores the entities, delete removes them, anything else (donothing_*) changes no data.
     */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        String type = operationType(dataEntities[0].getDataEntityType().getName(), operationKey);
        for (DynamicObject obj : dataEntities) {
            if ("save".equals(type)) {
                Store.get().save(obj);
            } else if ("delete".equals(type)) {
                Store.get().delete(obj.getDataEntityType().getName(), obj.getPkValue());
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        result.setBillCount(dataEntities.length);
        return result;
    }

    private static String operationType(String entity, String operationKey) {
        Meta meta = Meta.find(entity);
        if (meta != null) {
            Map<String, String> operations = meta.getOperations();
            if (operations != null && operations.containsKey(operationKey)) {
                return operations.get(operationKey);
            }
        }
        return operationKey;
    }
}

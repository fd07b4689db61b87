// Stand-in for the host platform API: an item (link) of a list's operation column, bound to an operation.
package kd.bos.form.operatecol;

import kd.bos.dataentity.entity.LocaleString;

public class OperationColItem {

    private String operationKey;
    private LocaleString operationName;

    public OperationColItem() {
    }

    public OperationColItem(String operationKey, LocaleString operationName) {
        this.operationKey = operationKey;
        this.operationName = operationName;
    }

    public String getOperationKey() {
        return operationKey;
    }
}

// Stand-in for the host platform API: the operation column of a list, holding its operation items.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumn extends ListColumn {

    private List<OperationColItem> operationColItems = new ArrayList<>();

    public ListOperationColumn() {
        super("listoperatecol", "listoperatecol");
    }

    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }
}

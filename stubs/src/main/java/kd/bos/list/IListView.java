// Stand-in for the host platform API: a list page: the bill form it lists, its rows, selection and focused row.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    IListModel getListModel();

    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    ListSelectedRow getCurrentSelectedRowInfo();

    void clearSelection();

    void refresh();
}

/*
 * Before binding, a record opened in edit status gets its status forced to "A", and the changed
 * flag is cleared so that value does not count as an unsaved user edit.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 统一编辑页面
 */
public class FileBlockBaseDataCommForMultiEdit extends SWCDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        // 编辑状态下将数据状态置为修改
        OperationStatus modelStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.EDIT.equals(modelStatus)) {
            this.getView().getModel().setValue("status", "A");
            this.getModel().setDataChanged(Boolean.FALSE);
        }
    }

}

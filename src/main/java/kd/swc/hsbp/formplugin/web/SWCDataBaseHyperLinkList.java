/*
 * When a bill form opens from this list in any status other than add-new, passes its show
 * parameter and the list view to SWCShowFormServiceHelper.setShowParameter. Forms for new records
 * keep their parameters unchanged.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;

/**
 * 基础资料超链接列表
 */
public class SWCDataBaseHyperLinkList extends SWCDataBaseList {
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        //点击超链接进入详情（非新增）时，设置显示参数
        BillShowParameter showParameter = event.getParameter();
        BillOperationStatus billStatus = showParameter.getBillStatus();
        if (!billStatus.equals(BillOperationStatus.ADDNEW)) {
            IListView listView = (IListView) this.getView();
            SWCShowFormServiceHelper.setShowParameter(showParameter, listView);
        }
    }
}

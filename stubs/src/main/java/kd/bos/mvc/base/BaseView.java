// Stand-in for the host platform API: the view of a bill or base data page; can reload its data by primary key.
package kd.bos.mvc.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import standin.Views;

public class BaseView extends FormView implements IBillView {

    @Override
    public void setBillStatus(BillOperationStatus status) {
        if (getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) getFormShowParameter()).setBillStatus(status);
        }
        setStatus(OperationStatus.valueOf(status.name()));
    }

    @Override
    public BillOperationStatus getBillStatus() {
        return BillOperationStatus.valueOf(getStatus().name());
    }

    /** Loads the data of another primary key into this page and binds it again. */
    public void load(Object pkId) {
        Views.load(this, pkId);
    }
}

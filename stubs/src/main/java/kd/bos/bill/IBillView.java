// Stand-in for the host platform API: the view of a bill or base data page.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void setBillStatus(BillOperationStatus status);

    BillOperationStatus getBillStatus();
}

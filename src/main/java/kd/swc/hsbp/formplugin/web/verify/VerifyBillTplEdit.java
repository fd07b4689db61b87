/*
 * Bill template plugin that hides the right pane of "splitcontainerap" when the audit status is
 * "A" or the page was opened with SOURCE "WF", both compared case-insensitively. After data
 * binding it clears the data-changed flag, so that loading the record does not mark the form as
 * edited.
 */
package kd.swc.hsbp.formplugin.web.verify;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

public class VerifyBillTplEdit extends SWCCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String source = (String) getView().getFormShowParameter().getCustomParam("SOURCE");
        String auditStatus = dataEntity.getString("auditstatus");
        this.setRightPanelVisible(!"A".equalsIgnoreCase(auditStatus) && !"WF".equalsIgnoreCase(source));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Clears the changed flag that values set during binding would leave behind.
        this.getModel().setDataChanged(false);
    }

    private void setRightPanelVisible(boolean visible) {
        SplitContainer splitContainer = (SplitContainer) this.getControl("splitcontainerap");
        splitContainer.hidePanel(SplitDirection.right, !visible);
    }
}

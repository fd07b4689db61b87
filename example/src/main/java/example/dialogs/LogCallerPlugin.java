// The caller's part for the system log helper: after a save or delete, writes a system log entry through SWCLogServiceHelper.
package example.dialogs;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.formplugin.web.SWCLogServiceHelper;

public class LogCallerPlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // Only save and delete are logged, under their display names. Any other operation leaves
        // op null and writes no log.
        String op = "save".equals(e.getOperateKey()) ? "保存" : "delete".equals(e.getOperateKey()) ? "删除" : null;
        if (op != null && e.getOperationResult().isSuccess()) {
            SWCLogServiceHelper.addSuccessMsg(getView(), op);
        } else if (op != null) {
            SWCLogServiceHelper.addErrorMsg(getView(), op);
        }
    }
}

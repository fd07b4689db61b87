// Stand-in host runtime: plug-in of the host form ide_showoperationresult; lists the failures of the OperationResult that its parent page cached under "operationresult".
package standin;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ShowOperationResultPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("operatename", getView().getFormShowParameter().getCustomParam("operateName"));
        IFormView parent = getView().getParentView();
        String text = parent == null ? null : parent.getPageCache().get("operationresult");
        if (text == null) {
            return;
        }
        for (OperateErrorInfo info : JSON.parseObject(text, OperationResult.class).getAllErrorInfo()) {
            int row = getModel().createNewEntryRow("errors");
            getModel().setValue("title", info.getTitle(), row);
            getModel().setValue("message", info.getMessage(), row);
            getModel().setValue("level", info.getErrorLevel(), row);
        }
    }
}

/*
 * Confirmation dialog plugin: it shows the text passed in the custom parameter message. On any of
 * its three buttons it returns a map whose key option is add, import or cancel to the parent form,
 * then closes.
 */
package kd.swc.hsbp.formplugin.report;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.constants.RptDisplayConstants;

/**
 * 确认弹窗插件，将所选操作返回给父页面
 *
 */
public class RptDisplayConfirmPlugin extends AbstractFormPlugin implements RptDisplayConstants {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 注册监听事件
        this.addClickListeners(new String[] {"btnadd", "btnimport", "btncancel"});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // The caller supplies the text through the show parameter's custom param message, and the
        // label is set from it as is.
        String message = (String)this.getView().getFormShowParameter().getCustomParam("message");
        Label messageLabel = this.getControl("message");
        messageLabel.setText(message);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        Map<String, String> returnData = new HashMap<>(1);
        switch (key) {
            case "btnadd":
                // 新增
                returnData.put("option", "add");
                break;
            case "btnimport":
                // 导入
                returnData.put("option", "import");
                break;
            case "btncancel":
                // 取消
                returnData.put("option", "cancel");
                break;
            default:
                break;
        }
        // Data goes to the parent before the view closes; an unmatched key still closes the dialog
        // and sends an empty map.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}

/*
 * Dialog plugin that asks for a row number between 1 and 500 and returns it to the parent form.
 * The field is cleared on creation. Clicking OK validates the number, stores a map with
 * clickStatus and rownumber as return data, and closes the view; beforeClosed then forwards that
 * data to the parent.
 */
package kd.swc.hsbp.formplugin.report;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *
 * 报表显示列移动插件
 */
public class RptDisplayColumnMovePlugin extends AbstractFormPlugin {

    private static final int MAX_ROW = 500;
    private static final String BTN_OK = "btnok";
    private static final String ROW_NUMBER = "rownumber";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        this.getView().getModel().setValue(ROW_NUMBER, null);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 注册监听事件
        this.addClickListeners(new String[] {BTN_OK});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String clkKey = control.getKey();
        Map<String, Object> returnData = new HashMap<>(16);

        // 判断数值范围
        int rownumber = this.getModel().getDataEntity().getInt(ROW_NUMBER);
        // The bounds are inclusive: 0 and 501 show the error and keep the dialog open, while 1 and
        // 500 pass.
        if (rownumber < 1 || rownumber > MAX_ROW) {
            // 提示范围
            this.getView().showErrorNotification(
                ResManager.loadKDString("数值范围为1至500。", "RptDisplayColumnMovePlugin_0", "swc-hsbp-formplugin", new Object[0]));
            return;
        }
        if (BTN_OK.equals(clkKey)) {
            returnData.put("clickStatus", "ok");
            returnData.put(ROW_NUMBER, rownumber);
            this.getView().setReturnData(returnData);
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        Object returnData = this.getView().getReturnData();
        // Closing without a valid OK leaves the return data null, so nothing is sent to the
        // parent.
        if (returnData != null) {
            this.getView().returnDataToParent(returnData);
        }
    }
}

/*
 * Stops the OK button of an F7 popup when the parent form is "hsas_accresultlist" and more than
 * 10000 list rows are selected. It shows a tip in that case; otherwise the click goes through.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * kd.swc.hsbp.formplugin.web.SWCHisF7Plugin
 *  F7弹窗容器通用插件
 */

public class SWCHisF7Plugin extends AbstractFormPlugin {

    private static final String BTNOK = "btnok";
    private static final String BILLLISTAP = "billlistap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // beforeClick is only called for controls registered here, so the OK button must be added.
        addClickListeners(BTNOK);
    }
    
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        //按钮标识
        Button bt = (Button)evt.getSource();
        String key = bt.getKey();
        //父页面标识
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        // The limit applies only when the popup was opened from this one parent form; other
        // parents allow any number of rows.
        if(BTNOK.equals(key) && SWCStringUtils.isNotEmpty(parentFormId)
                && "hsas_accresultlist".equals(parentFormId)) {
            //选择数据不超过10000条
            BillList billList = getView().getControl(BILLLISTAP);
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // Exactly 10000 rows still pass; 10001 cancels the click, and a null selection is
            // never blocked.
            if(selectedRows != null && selectedRows.size() > 10000) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("最多选择10000条数据。",
                        "SWCHisF7Plugin_0", "swc-hsbp-formplugin", new Object[0]));
                return;
            }
        }
    }



}

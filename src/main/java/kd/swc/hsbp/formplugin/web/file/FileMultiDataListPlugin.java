/*
 * Form plugin for a multi-row file data list that controls whether the add, modify and delete
 * toolbar items are shown and restricts edit to a single selected row. After data binding it reads
 * the "status" and "isOnlyView" custom parameters to decide what to hide. Before each operation it
 * checks the selection size for edit.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;

/**
 * 弹性域文件格式列表插件
 *
 */
public class FileMultiDataListPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(FileMultiDataListPlugin.class);

    private final static String ADVBAR_ADD = "advconbaritemapadd";
    private final static String ADVBAR_MODIFY = "advconbaritemapmodify";
    private final static String ADVBAR_DELETE = "advconbaritemapdelete";
    @Override
    public void afterBindData(EventObject eventObject) {
        // Status comes from the opening parameters, and "isOnlyView" set to the string "true"
        // overrides it below.
        String statusJudge = (String)this.getView().getFormShowParameter().getCustomParam("status");
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...1...statusJudge={}", statusJudge);
        String isOnlyView = (String)getView().getFormShowParameter().getCustomParam("isOnlyView");
        if("true".equals(isOnlyView)){
            logger.info("FileMultiDataListPlugin.afterBindData...2...isOnlyView={}", isOnlyView);
            //只能查看
            statusJudge = "B";
        }
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...3...statusJudge={}", statusJudge);
        // Only "A" and "C" keep the toolbar items; "B" and every other value hide all three.
        switch (statusJudge){
            case "A":
            case "C":
                //保留新增、修改、删除
                break;
            case "B": {
                //不显示新增、修改、删除
                this.showView();
                break;
            }
            default:
                this.showView();
                break;
        }
    }

    /**
     * 查看时隐藏新增，修改，删除
     */
    private void showView(){
        // Hides the add, modify and delete toolbar items in a single call.
        this.getView().setVisible(Boolean.FALSE, ADVBAR_ADD, ADVBAR_MODIFY, ADVBAR_DELETE);
    }

    /**
     * 多数据列表：修改时每次只能选中一行数据
     * @param args 操作前事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "edit" operation is checked; every other operation proceeds without inspection.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("edit".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            // Cancelling with two or more rows selected stops the edit and shows a tip, while no
            // selection or a single selection is let through.
            if(selectedRows != null && selectedRows.size() >= 2){
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据进行操作。",
                        "FileMultiDataListPlugin_0", "swc-hsbp-formplugin", new Object[0]));
            }

        }
    }

}

/*
 * List plugin for the new-version base data history model that adjusts the list columns, selection
 * and buttons. Before the columns are built, it hides the insert data button. On a history list it
 * also removes the "revise" action from the operation column and drops the "ismodify" column. A
 * successful "deletehis" clears the selection, and the version compare button is hidden after
 * binding.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

/**
 * 基础资料历史业务模型-新版 列表界面 插件
 */
public class SWCNewHisBaseDataList extends AbstractListPlugin {

    /**
     * Key of the insert data button, hidden on every list this plugin serves.
     */
    String BTN_INSERT_DATA = "insertdatabtn";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Hidden before the history check, so the button is gone on history lists and on normal
        // lists alike.
        this.getView().setVisible(false, BTN_INSERT_DATA);
        // 判断是否是历史页
        if (BaseDataHisHelper.isHisList(this.getView())) {
            List<IListColumn> cols = args.getListColumns();

            // Iterator removal is used so that columns and operation items can be dropped while
            // looping over the same lists.
            Iterator<IListColumn> it = cols.iterator();

            while (it.hasNext()) {
                IListColumn col = it.next();
                String listFieldKey = col.getListFieldKey();
                // 操作列
                if ("listoperatecol".equals(listFieldKey)) {
                    ListOperationColumn operationColumn = (ListOperationColumn) col;
                    List<OperationColItem> operationColItems = operationColumn.getOperationColItems();
                    Iterator<OperationColItem> iterator = operationColItems.iterator();
                    while (iterator.hasNext()) {
                        OperationColItem colItem = iterator.next();
                        String operationKey = colItem.getOperationKey();
                        // Each "revise" item is removed from the operation column, so history rows
                        // offer no revise action.
                        if ("revise".equals(operationKey)) {
                            iterator.remove();
                        }
                    }
                }
                // 删除是否修改列
                if ("ismodify".equals(listFieldKey)) {
                    // Drops the "ismodify" column from the list built for history pages.
                    it.remove();
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Without an operation result there is nothing to act on, so the method returns early.
        if (operationResult == null) {
            return;
        }
        boolean success = operationResult.isSuccess();

        // 删除了历史版本数据后清空列表选中行
        if (success && "deletehis".equals(operateKey)) {
            IListView view = (IListView) this.getView();
            view.clearSelection();
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The version compare button is hidden after every data binding, on history lists and on
        // normal lists alike.
        this.getView().setVisible(false, "versionchangecomparebtn");
    }
}

/*
 * Before a bill form opens from this list, sets its caption to the entity's display name, then " -
 * ", then the current row's name. When the name is empty, the row's number is used instead.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 历史超链接列表
 */
public class SWCDataBaseHisHyperLinkList extends AbstractListPlugin {
    /**
     * The row is the focused row when one exists, otherwise the first selected row. With neither,
     * the caption keeps whatever the parameter already had.
     */
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        //点击列表编辑链接，以实体名称 - 名称作为标题
        BillShowParameter showParameter = event.getParameter();
        IListView listView = (IListView) this.getView();
        ListSelectedRow curRowInfo = null;
        if (listView.getFocusRowPkId() != null) {
            curRowInfo = listView.getCurrentSelectedRowInfo();
        } else {
            if (listView.getSelectedRows() != null && !listView.getSelectedRows().isEmpty()) {
                curRowInfo = listView.getSelectedRows().get(0);
            }
        }
        if (curRowInfo != null) {
            String showName = curRowInfo.getName();
            if (SWCStringUtils.isEmpty(showName)) {
                //名称为空时取编码
                showName = curRowInfo.getNumber();
            }
            EntityType entityType = listView.getListModel().getDataEntityType();
            String caption = entityType.getDisplayName().getLocaleValue();
            // Example: display name "Scheme" and row name "A1" give "Scheme - A1". If both name
            // and number are empty, the caption is the localized display name alone.
            if (SWCStringUtils.isNotEmpty(showName)) {
                caption = entityType.getDisplayName() + " - " + showName;
            }
            showParameter.setCaption(caption);
        }
    }
}

/*
 * Lets an F7 list finish with OK even when no row is chosen. A click on the OK button hands the
 * list's selected-row collection, which may be empty, back to the parent view and then closes the
 * list.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * F7列表，允许返回空选择结果
 */
public class SWCAllowReturnNullF7Plugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        // Without this registration the click handler below never receives OK clicks.
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if(SWCStringUtils.equals(key, "btnok")){
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
            // 选中行集合原样返回，即使为空
            this.getView().returnDataToParent(listSelectedRows);
            this.getView().close();
        }
    }
}

/*
 * Opens the focused list row's record in view mode on a new main tab after the viewdetail
 * operation, using the bill form that the list was shown for.
 */
package kd.swc.hsbp.formplugin.report;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class RptDisplaySchemeTplList extends AbstractListPlugin{
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        switch(key){
            case "viewdetail":
                IListView listView = (IListView)this.getView();
                Long focusRowPkId = (Long)listView.getFocusRowPkId();
                // Nothing opens when no row has focus or when the focused row's id is 0.
                if(null == focusRowPkId || 0 == focusRowPkId){return;}
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                // The bill form id comes from the list's show parameter, so the form opens only
                // when the list was shown with a ListShowParameter.
                if(formShowParameter instanceof ListShowParameter){
                    BaseShowParameter baseShowParameter = new BaseShowParameter();
                    ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;
                    String billFormId = listShowParameter.getBillFormId();
                    baseShowParameter.setFormId(billFormId);
                    baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    baseShowParameter.setStatus(OperationStatus.VIEW);
                    baseShowParameter.setPkId(focusRowPkId);
                    this.getView().showForm(baseShowParameter);
                }
                break;
            default:
                break;
        }
    }
}

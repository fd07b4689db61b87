// Caller's part for the file detail page: the placeholder form's own plug-in: shows its labels, and "newlabel" opens a new record of the block in the same panel.
package example.file;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.formplugin.web.file.FileDefaultEmptyPage;

public class EmptyPagePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("newlabel");
    }

    @Override
    public void beforeBindData(EventObject e) {
        FileDefaultEmptyPage.initPage(getView());
    }

    @Override
    public void click(EventObject evt) {
        // The parent is fetched before this view closes, and the new record page is shown through
        // it.
        IFormView parent = getView().getParentView();
        BaseShowParameter parameter = new BaseShowParameter();
        // pageNumber holds the form id of the block's page, and targetFlex holds the panel it
        // opens in.
        parameter.setFormId((String) getView().getFormShowParameter().getCustomParam("pageNumber"));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey((String) getView().getFormShowParameter().getCustomParam("targetFlex"));
        // All of this page's custom params are handed on to the new record page.
        parameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
        parameter.setStatus(OperationStatus.ADDNEW);
        getView().close();
        parent.showForm(parameter);
    }
}

// The caller's part: a work bench that opens an app page (page id = app id + own page id) and a bill inside it.
package example.verify;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class VerifyPortalPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnopen");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter own = getView().getFormShowParameter();
        // The appId and billId custom parameters are read from the parameters this bench was
        // opened with.
        String appId = (String) own.getCustomParam("appId");
        FormShowParameter app = new FormShowParameter();
        app.setFormId("example_verifyapp");
        app.setAppId(appId);
        // The app page id is appId joined to this view's page id, so the app view can be found
        // again by that id at the end of this method.
        app.setPageId(appId + getView().getPageId());
        app.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(app);

        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("example_verifybill");
        // billId must be a numeric string; Long.valueOf throws on null or on any other text.
        bill.setPkId(Long.valueOf((String) own.getCustomParam("billId")));
        bill.setAppId(appId);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The bill is opened from the app view, not from this one.
        getView().getView(app.getPageId()).showForm(bill);
    }
}

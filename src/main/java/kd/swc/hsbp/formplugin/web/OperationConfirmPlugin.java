/*
 * Shows a confirmation dialog with a title label and an HTML message taken from custom parameters,
 * plus OK and optional "more" buttons. OK returns true to the opener and closes the dialog. The
 * return value is a String or a Boolean, depending on the close callback. "More" first serializes
 * an OperationResult built from the "failList" messages into this dialog's page cache under
 * "operationresult". It then opens the "ide_showoperationresult" form modally from this dialog,
 * forwarding "pkNumbers" and "operateName". The dialog itself stays open underneath.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.operate.interaction.InteractionCallBackHandler;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description: 操作确认弹窗，可查看失败详情
 */
public class OperationConfirmPlugin extends AbstractFormPlugin {

    /**
     * These keys both register the listeners and drive the click switch, so they must match the
     * control keys on the form.
     */
    private static final String BTN_MORE = "btnmore";
    private static final String BTN_OK = "btnok";

    @Override
    public void initialize() {
        addClickListeners(BTN_MORE, BTN_OK);
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter parameter = getView().getFormShowParameter();
        Label label = (Label)this.getControl("ftitle");
        label.setText((String)parameter.getCustomParam("title"));
        Html html = (Html) this.getControl("fcontent");
        html.setConent((String)parameter.getCustomParam("errorMsg"));
        // This is a reference comparison with Boolean.TRUE, so only a boxed Boolean true keeps the
        // button visible. Null, false or the string "true" all hide it.
        if (Boolean.TRUE != (parameter.getCustomParam("hasMore"))) {
            this.getView().setVisible(Boolean.FALSE, new String[] {BTN_MORE});
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Clicks from any other control fall through to default and are ignored.
        switch (key) {
            case BTN_MORE:
                this.showMore();
                break;
            case BTN_OK:
                this.returnTrueToParent();
                break;
            default:
                break;
        }
    }

    /**
     * When the close callback is the InteractionCallBackHandler, the parent gets the string
     * "true". Every other callback, or none, gets Boolean.TRUE. The dialog closes after the data
     * is returned in both cases.
     */
    private void returnTrueToParent() {
        IFormView view = this.getView();
        CloseCallBack closeCallBack = view.getFormShowParameter().getCloseCallBack();
        if (closeCallBack != null && closeCallBack.getClassName().equals(InteractionCallBackHandler.class.getName())) {
            view.returnDataToParent(Boolean.TRUE.toString());
        }else {
            view.returnDataToParent(Boolean.TRUE);
        }
        view.close();
    }

    private void showMore() {
        FormShowParameter param = getView().getFormShowParameter();
        IFormView fromView = getView();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("ide_showoperationresult");
        formShowParameter.setCustomParam("pkNumbers",param.getCustomParam("pkNumbers"));
        formShowParameter.setCustomParam("operateName",param.getCustomParam("operateName"));
        // The cache is filled before showForm is called, so the serialized result is already in
        // place when the modal opens.
        setFailMessageToCache();
        fromView.showForm(formShowParameter);
    }

    /**
     * Builds a new OperationResult and adds one error entry for each "failList" string. Each entry
     * has Error level, and its title is "operateName" when that is present. If "failList" is
     * absent, an empty result is still serialized and cached, overwriting any earlier value.
     */
    private void setFailMessageToCache(){
        FormShowParameter param = getView().getFormShowParameter();
        Object operateName = param.getCustomParam("operateName");
        // This is this dialog's own page cache, which matches opening the result form from this
        // view.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        // Complex properties are included in the serialized string.
        option.setIncludeComplexProperty(true);
        OperationResult operationResult = new OperationResult();
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        Object failListObj = param.getCustomParam("failList");
        if (failListObj != null) {
            List<String> failList = (List<String>) failListObj;
            for (String message : failList) {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(message);
                if (operateName != null) {
                    errorInfo.setTitle(operateName.toString());
                }
                // The level is stored as the enum constant's string form.
                errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
                allErrorInfo.add(errorInfo);
            }
        }
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult",serialResult);
    }
}

/*
 * Shows import progress in a dialog whose counters come from a JSON ProgressHandler kept in the
 * page cache under "progressDataCache". On creation it hides the result panels, sets the title
 * from the "ListName" parameter, saves a new bos_importlog record with its key in the page cache,
 * and always starts the progress bar. Each bar event calls onProgress, which reparses the cached
 * JSON, refreshes the counters and, at 100, shows the success or failure panel and writes an
 * operation log. Button clicks download the error file, rerun the caller's operation on the
 * parent, open the log record, or show the suspend panel.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.url.UrlService;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;

import org.apache.commons.lang.StringUtils;

public class ImportProcessPlugin extends AbstractFormPlugin implements ProgresssListener {
    private static Log log = LogFactory.getLog(ImportProcessPlugin.class);
    /**
     * Page-cache key for the import-log primary key written in afterCreateNewData and read by the
     * btnresult click.
     */
    private final static String IMPORT_PROGRESS_ID = "IMPORT_PROGRESS_ID";
    private final static String BTN_OK = "btnok";
    private final static String PROGRESSBARAP = "progressbarap";
    private final static String SUCCESSPANEL = "successpanel";
    private final static String BTNSUSPEND = "btnsuspend";
    private final static String FAILPANEL = "failpanel";
    private final static String BTNCLOSE = "buttonap";
    private final static String BOS_IMPORTLOG = "bos_importlog";
    private final static String SUSPENDPANEL = "suspendpanel";
    private final static String BILLFORMID = "BillFormId";
    private final static String BOS_FORM_BUSINESS = "swc-hsbp-formplugin";
    public static final String IMPORT_PROCESS_CALLBACK = "ImportProcessCallBack";

    @Override
    public void initialize() {
        // Only these four keys reach click(); new buttons need adding here.
        addClickListeners("btnok", "btndetails", "btnresult", BTNSUSPEND);
        ProgressBar progressbar = (ProgressBar)this.getControl(PROGRESSBARAP);
        progressbar.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IFormView view = this.getView();
        // All result panels and the close/ok buttons start hidden until onProgress decides which
        // to show.
        view.setVisible(Boolean.FALSE,
                new String[] {FAILPANEL, SUCCESSPANEL, BTNCLOSE, BTN_OK, SUSPENDPANEL});
        FormShowParameter params = this.getView().getFormShowParameter();
        String listName = (String)params.getCustomParam("ListName");
        Label title = (Label)this.getControl("title");
        title.setText(listName);
        // The log is saved when the dialog opens, before any progress is known, so its key is
        // available for the btnresult button.
        Object logId = this.createImportLog(listName);
        this.getPageCache().put(IMPORT_PROGRESS_ID, logId.toString());
        ProgressHandler handler = getProgressCachedData();
        String total = handler == null ? "0" : String.valueOf(handler.getTotal());
        final Label progressTotal = (Label)this.getControl("rowcount");
        progressTotal.setText(total);
        ProgressBar progress = (ProgressBar)this.getControl(PROGRESSBARAP);
        // The bar is started unconditionally; the result panels appear only through the progress
        // events it produces.
        progress.start();
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Remains 0 when the cache holds no progress, which keeps the bar running.
        int importProgress = 0;
        ProgressHandler handler = getProgressCachedData();
        IFormView view = this.getView();
        if (handler != null) {
            Label currRow = (Label)this.getControl("currentrow");
            Label rowCount = (Label)this.getControl("rowcount");
            Label handlecount = (Label)this.getControl("handlecount");
            currRow.setText(handler.getHandled() + "");
            handlecount.setText(handler.getHandled() + "");
            importProgress = handler.getProgress();
            int total = handler.getTotal();
            rowCount.setText("" + total);
            // At 100 or more the progress area is hidden and the close button shown; this repeats
            // on every such event.
            if (importProgress >= 100) {
                view.hideLoading();
                view.setVisible(Boolean.FALSE,
                        new String[] {"importpanel", "btncancel", BTNSUSPEND, SUSPENDPANEL});
                view.setVisible(Boolean.TRUE, new String[] {BTNCLOSE});
                // A positive failed count selects the failure panel, anything else the success
                // panel.
                int failed = handler.getFailedRow();
                if (failed > 0) {
                    Label success = (Label)this.getControl("success");
                    Label fail = (Label)this.getControl("failed");
                    // Success is total minus failed, e.g. 200 total and 5 failed shows 195 and 5.
                    success.setText("" + (total - failed));
                    fail.setText("" + failed);
                    view.setVisible(Boolean.TRUE, new String[] {FAILPANEL});
                    // The ok button is offered only when an OperateKey was passed, since btnok
                    // invokes it on the parent.
                    if (StringUtils
                            .isNotBlank((String)view.getFormShowParameter().getCustomParam("OperateKey"))) {
                        view.setVisible(Boolean.TRUE, new String[] {BTN_OK});
                    }
                    Map<String, Object> notHidden = new HashMap<>();
                    // Applied to whichever panel is made visible, here and in the suspend branch.
                    notHidden.put("gr", 1);
                    view.updateControlMetadata(FAILPANEL, notHidden);
                    // 记录本地流程操作日志
                    MultiLangEnumBridge opNameBridge =
                            new MultiLangEnumBridge("导入失败", "ImportProcessPlugin_6", BOS_FORM_BUSINESS);
                    MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("导入成功的数据{0}条，导入失败的数据{1}条",
                            "ImportProcessPlugin_7", BOS_FORM_BUSINESS);
                    // The failure log has the same counts as the dialog.
                    SWCOpLogServiceHelper.addOpLog(this.getView(), "upload", opNameBridge, "", opDescBridge,
                            new String[] {String.valueOf(total - failed), String.valueOf(failed)});
                } else {
                    Label success = (Label)this.getControl("successall");
                    success.setText("" + total);
                    view.setVisible(Boolean.TRUE, new String[] {SUCCESSPANEL});
                    Map<String, Object> notHidden = new HashMap<>();
                    notHidden.put("gr", 1);
                    view.updateControlMetadata(SUCCESSPANEL, notHidden);
                    // 记录本地流程操作日志
                    MultiLangEnumBridge opNameBridge =
                            new MultiLangEnumBridge("导入成功", "ImportProcessPlugin_4", BOS_FORM_BUSINESS);
                    MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("成功导入{0}条数据",
                            "ImportProcessPlugin_5", BOS_FORM_BUSINESS);
                    // The success log takes only the total as its placeholder value.
                    SWCOpLogServiceHelper.addOpLog(this.getView(), "upload", opNameBridge, "", opDescBridge,
                            new String[] {String.valueOf(total)});
                }
                view.getPageCache().remove("");
            }
        }
        // The bar receives 0 without cached progress, otherwise the handler's progress.
        evt.setProgress(importProgress);
    }

    /**
     * Reads the progress JSON from the page cache on every call and deserializes a new
     * ProgressHandler, so the counters reflect the last value written under that key. A missing or
     * empty entry gives null, which each caller checks.
     */
    private ProgressHandler getProgressCachedData() {
        String progressJson = getPageCache().get("progressDataCache");
        if (StringUtils.isEmpty(progressJson)) {
            return null;
        }
        return SerializationUtils.fromJsonString(progressJson, ProgressHandler.class);
    }

    @Override
    public void click(EventObject evt) {
        String controlKey = ((Control)evt.getSource()).getKey();
        if ("btndetails".equals(controlKey)) {
            ProgressHandler handler = getProgressCachedData();
            // Without cached progress or an error file name there is nothing to download, so an
            // error notice is shown and the click ends.
            if (handler == null || StringUtils.isBlank(handler.getErrorLogFile())) {
                getView().showErrorNotification(ResManager.loadKDString("日志数据不存在", "ImportingPlugin_2",
                        BOS_FORM_BUSINESS));
                return;
            }
            // The file path becomes a full attachment URL; sendFormAction sends the download to
            // the client.
            this.getView().download(UrlService.getAttachmentFullUrl(handler.getErrorLogFile()));
            this.getView().sendFormAction(getView());
        } else if ("btnok".equals(controlKey)) {
            IFormView view = this.getView();
            FormShowParameter parameter = view.getFormShowParameter();
            // The operation runs on the parent fetched without plugins; after this dialog closes
            // the parent's actions are sent to the client.
            IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
            parentView.invokeOperation((String)parameter.getCustomParam("OperateKey"));
            view.close();
            view.sendFormAction(parentView);
        } else if ("btnresult".equals(controlKey)) {
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            // Opens the log record created on load, read-only in a new main tab from the parent
            // view, then closes this dialog.
            String pkId = this.getPageCache().get(IMPORT_PROGRESS_ID);
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(BOS_IMPORTLOG);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            parameter.setPkId(pkId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parentView.showForm(parameter);
            view.close();
        } else if (BTNSUSPEND.equals(controlKey)) {
            IFormView view = this.getView();
            // Only the dialog changes here: overlay shown, import panel replaced by the suspend
            // panel and its label set; onProgress clears the overlay once progress reaches 100.
            this.getView().showLoading(
                    new LocaleString(ResManager.loadKDString("正在中止导入数据，请稍等。", "ImportProcessNewPlugin_8",
                            BOS_FORM_BUSINESS)));
            Label fullOrPartialSuccessText = (Label)this.getControl("labelap10");
            view.setVisible(Boolean.FALSE, new String[] {"importpanel"});
            view.setVisible(Boolean.TRUE, new String[] {SUSPENDPANEL});
            Map<String, Object> notHidden = new HashMap<>();
            notHidden.put("gr", 1);
            view.updateControlMetadata(SUSPENDPANEL, notHidden);
            fullOrPartialSuccessText.setText(ResManager.loadKDString("中止完成，导入成功",
                    "ImportProcessNewPlugin_7", BOS_FORM_BUSINESS));
        }
    }

    /**
     * Creates and saves a bos_importlog record with the given name, fixed status codes, the
     * current time and a number from the code-rule service, then returns its primary key. Fields
     * are set before getNumber because the service receives the filled object.
     */
    private Object createImportLog(String name) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(BOS_IMPORTLOG);
        DynamicObject importLog = (DynamicObject)objType.createInstance();
        importLog.set("name", name);
        importLog.set("billstatus", "C");
        importLog.set("importstatus", "0");
        importLog.set("createtime", new TimeService().now());
        ICodeRuleService coderule =
                ServiceFactory.getService(ICodeRuleService.class);
        String billno = coderule.getNumber(BOS_IMPORTLOG, importLog, null);
        importLog.set("billno", billno);
        // The first saved object carries the primary key assigned on save.
        importLog = (DynamicObject)BusinessDataWriter.save(objType, new Object[] {importLog})[0];
        return importLog.getPkValue();
    }
}

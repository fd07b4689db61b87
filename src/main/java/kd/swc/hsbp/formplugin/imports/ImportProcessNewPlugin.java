/*
 * Drives a dialog that follows an import running as a background task, whose progress is read
 * through EntryProgressHandler using the "taskId" custom parameter. On creation it hides the
 * result panels, sets the title from the "entityname" parameter, and saves a new bos_importlog
 * record whose key goes into the page cache. It then either starts the progress bar or, if the
 * task already reports 100, draws the finished state at once. Each progress event runs onProgress,
 * which updates the counters and, at 100, shows the success or failure panel and writes an
 * operation log. Closing either confirms an ended task and refreshes the entry view, or sends the
 * task to the background.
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
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;

import org.apache.commons.lang.StringUtils;

public class ImportProcessNewPlugin extends AbstractFormPlugin implements ProgresssListener {
    private static Log log = LogFactory.getLog(ImportProcessNewPlugin.class);

    /**
     * Page-cache key under which afterCreateNewData stores the primary key of the import log it
     * creates; the btnresult click reads it back to open that record.
     */
    private final static String IMPORT_PROGRESS_ID = "IMPORT_PROGRESS_ID";
    private final static String BTN_OK = "btnok";
    private final static String PROGRESSBARAP = "progressbarap";
    private final static String SUCCESSPANEL = "successpanel";
    private final static String BTNSUSPEND = "btnsuspend";
    private final static String FAILPANEL = "failpanel";
    /**
     * Close button key; it starts hidden and becomes visible only once onProgress sees progress of
     * 100 or more.
     */
    private final static String BTNCLOSE = "buttonap";
    private final static String BOS_IMPORTLOG = "bos_importlog";
    private final static String SUSPENDPANEL = "suspendpanel";
    private final static String BILLFORMID = "BillFormId";
    private final static String BOS_FORM_BUSINESS = "swc-hsbp-formplugin";
    public static final String IMPORT_PROCESS_CALLBACK = "ImportProcessCallBack";

    @Override
    public void initialize() {
        // These four keys are the only controls whose clicks reach click(); a button added to the
        // form must be registered here too.
        addClickListeners("btnok", "btndetails", "btnresult", BTNSUSPEND);
        ProgressBar progressbar = (ProgressBar)this.getControl(PROGRESSBARAP);
        // Subscribing this plugin makes the bar deliver its progress events to onProgress, which
        // is the only place the final result panels are revealed.
        progressbar.addProgressListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
    	IFormView view = this.getView();
        // Every end-state panel and the close/ok buttons start hidden, so that onProgress can show
        // just the one matching the outcome.
        view.setVisible(Boolean.FALSE,
                new String[] { FAILPANEL, SUCCESSPANEL, BTNCLOSE, BTN_OK,SUSPENDPANEL});
        FormShowParameter params = this.getView().getFormShowParameter();
        String listName = (String) params.getCustomParam("entityname");
        Label title = (Label) this.getControl("title");
        title.setText(listName);
        // The log record is saved before progress is read, so its key is already cached even when
        // the task has finished and the result is drawn straight away.
        Object logId = this.createImportLog(listName);
        this.getPageCache().put(IMPORT_PROGRESS_ID, logId.toString());
        ProgressHandler handler = getProgressCachedData();
        // With no progress handler for the task id, the row count label shows "0".
        String total = handler == null ? "0" : String.valueOf(handler.getTotal());
        final Label progressTotal = (Label) this.getControl("rowcount");
        progressTotal.setText(total);
        ProgressBar progress = (ProgressBar)this.getControl(PROGRESSBARAP);
        // If the task finished before the dialog opened, onProgress is called directly with a new
        // event so the result shows without starting the bar; any other value, including over 100,
        // starts the bar and lets its events drive the updates.
        if (handler != null && handler.getProgress() == 100) {
            ProgressEvent progressEvent = new ProgressEvent(progress);
            onProgress(progressEvent);
        } else {
            progress.start();
        }
    }


    @Override
    public void onProgress(ProgressEvent evt) {

        // Stays 0 when no handler is found, so the bar is told 0 and the dialog keeps waiting.
        int importProgress = 0;

        ProgressHandler handler = getProgressCachedData();
        IFormView view = this.getView();
        if (handler != null) {
            Label currRow = (Label) this.getControl("currentrow");
            Label rowCount = (Label) this.getControl("rowcount");
            Label handlecount = (Label) this.getControl("handlecount");
            // Both the current-row and handled-count labels show the same handled figure.
            currRow.setText(handler.getHandled() + "");
            handlecount.setText(handler.getHandled() + "");
            importProgress = handler.getProgress();
            int total = handler.getTotal();
            rowCount.setText("" + total);
            // Reaching 100 switches the dialog from progress to result; this block runs on every
            // event at or above 100, so the panel changes and the operation log run again if
            // further events arrive.
            if (importProgress >= 100) {
                // Clears any loading overlay, such as the one the suspend button shows.
                view.hideLoading();
                view.setVisible(Boolean.FALSE,
                        new String[] { "importpanel", "btncancel", BTNSUSPEND, SUSPENDPANEL});
                view.setVisible(Boolean.TRUE, new String[] { BTNCLOSE });


                // The failed row count alone picks the branch: any value above zero shows the
                // failure panel, zero or less shows the success panel.
                int failed = handler.getFailedRow();
                if (failed > 0) {
                    Label success = (Label) this.getControl("success");
                    Label fail = (Label) this.getControl("failed");

                    // Successful rows are derived rather than read: with total 50 and failed 3 the
                    // labels show 47 and 3.
                    success.setText("" + (total - failed));
                    fail.setText("" + failed);
                    view.setVisible(Boolean.TRUE, new String[] { FAILPANEL });
                    // The ok button appears only when the caller passed a non-blank OperateKey,
                    // because the btnok click runs that operation on the parent view.
                    if (StringUtils.isNotBlank((String)view.getFormShowParameter().getCustomParam("OperateKey"))) {
                        view.setVisible(Boolean.TRUE, new String[] { BTN_OK });
                    }
                    Map<String, Object> notHidden = new HashMap<>(16);
                    // The same metadata update is applied to whichever panel is being shown here
                    // and in the suspend branch.
                    notHidden.put("gr", 1);
                    view.updateControlMetadata(FAILPANEL, notHidden);

                    //记录本地流程操作日志
                    MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("导入失败", "ImportProcessPlugin_6", BOS_FORM_BUSINESS);
                    MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("导入成功的数据{0}条，导入失败的数据{1}条", "ImportProcessPlugin_7", BOS_FORM_BUSINESS);
                    // The failed-import log has the same counts as the dialog.
                    SWCOpLogServiceHelper.addOpLog(this.getView(), "upload", opNameBridge, "", opDescBridge, new String[]{String.valueOf(total - failed), String.valueOf(failed)});
                } else {
                    Label success = (Label) this.getControl("successall");
                    success.setText("" + total);
                    view.setVisible(Boolean.TRUE, new String[] { SUCCESSPANEL });
                    Map<String, Object> notHidden = new HashMap<>(16);
                    notHidden.put("gr", 1);
                    view.updateControlMetadata(SUCCESSPANEL, notHidden);

                    //记录本地流程操作日志
                    MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("导入成功", "ImportProcessPlugin_4", BOS_FORM_BUSINESS);
                    MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("成功导入{0}条数据", "ImportProcessPlugin_5", BOS_FORM_BUSINESS);
                    // The success log fills its single placeholder with the total row count.
                    SWCOpLogServiceHelper.addOpLog(this.getView(), "upload", opNameBridge, "", opDescBridge, new String[]{String.valueOf(total)});
                }

                view.getPageCache().remove("");
            }
        }
        // The bar always receives a value, 0 when no handler was found, otherwise the handler's
        // own progress.
        evt.setProgress(importProgress);
    }

    /**
     * Progress is looked up by the task id passed in the show parameters; the result may be null,
     * and every caller checks for that before use.
     */
    private EntryProgressHandler getProgressCachedData() {
        String taskid = (String)this.getView().getFormShowParameter().getCustomParam("taskId");
        return EntryProgressHandler.fromTask(taskid);
    }

    @Override
    public void click(EventObject evt) {
        String controlKey = ((Control)evt.getSource()).getKey();
        if ("btndetails".equals(controlKey)) {
            EntryProgressHandler handler = getProgressCachedData();
            // Until the task has recorded an error log file name there is nothing to download, so
            // a tip is shown and the click ends.
            if (handler == null || StringUtils.isBlank(handler.getErrorLogFile())) {
                getView().showTipNotification(ResManager.loadKDString("日志数据正在生成中",
                        "ImportProcessNewPlugin_2", BOS_FORM_BUSINESS));
                return;
            }
            // The stored file path is turned into a full attachment URL for the download, and
            // sendFormAction pushes the queued action to the client.
            this.getView().download(UrlService.getAttachmentFullUrl(handler.getErrorLogFile()));
            this.getView().sendFormAction(getView());
        } else if ("btnok".equals(controlKey)) {
            IFormView view = this.getView();
            FormShowParameter parameter = view.getFormShowParameter();
            // The parent is fetched by page id without its plugins; the operation runs there, this
            // dialog closes, and the parent's actions are then sent so the client sees them.
            IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
            parentView.invokeOperation((String) parameter.getCustomParam("OperateKey"));
            view.close();
            view.sendFormAction(parentView);
        } else if ("btnresult".equals(controlKey)) {
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            // Key saved by afterCreateNewData; the log record opens read-only in a new main tab
            // launched from the parent view.
            String pkId = this.getPageCache().get(IMPORT_PROGRESS_ID);
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(BOS_IMPORTLOG);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            parameter.setPkId(pkId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parentView.showForm(parameter);
            // Closing after showForm leaves only the log tab open.
            view.close();
        } else if (BTNSUSPEND.equals(controlKey)) {
            IFormView view = this.getView();
            // This branch changes only the dialog: overlay on, import panel swapped for the
            // suspend panel, label text set; the overlay is cleared when onProgress next reaches
            // 100.
            this.getView().showLoading(new LocaleString(ResManager.loadKDString("正在中止导入数据，请稍等。",
                    "ImportProcessNewPlugin_8", BOS_FORM_BUSINESS)));
            Label fullOrPartialSuccessText = (Label) this.getControl("labelap10");
            view.setVisible(Boolean.FALSE, new String[] { "importpanel"});
            view.setVisible(Boolean.TRUE, new String[] { SUSPENDPANEL });

            Map<String, Object> notHidden = new HashMap<>(16);
            notHidden.put("gr", 1);
            view.updateControlMetadata(SUSPENDPANEL, notHidden);
            fullOrPartialSuccessText.setText(ResManager.loadKDString("中止完成，导入成功",
                    "ImportProcessNewPlugin_7", BOS_FORM_BUSINESS));
        }
    }

    /**
     * Builds a bos_importlog record with the given name, fixed status codes and the current time,
     * asks the code-rule service for a bill number and saves it. The number is requested after the
     * fields are set because getNumber receives the filled object; the saved record's primary key
     * is returned.
     */
    private Object createImportLog(String name) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(BOS_IMPORTLOG);
        DynamicObject importLog = (DynamicObject) objType.createInstance();
        importLog.set("name", name);
        importLog.set("billstatus", "C");
        importLog.set("importstatus", "0");
        importLog.set("createtime", new TimeService().now());
        ICodeRuleService coderule =
                ServiceFactory.getService(ICodeRuleService.class);
        String billno = coderule.getNumber(BOS_IMPORTLOG, importLog, null);
        importLog.set("billno", billno);
        // save returns the stored objects in input order; the single element is taken so its
        // primary key is the one assigned on save.
        importLog = (DynamicObject) BusinessDataWriter.save(objType, new Object[] { importLog })[0];
        return importLog.getPkValue();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        String taskId = (String)this.getView().getFormShowParameter().getCustomParam("taskId");
        HRBackgroundTaskHelper taskHelper = HRBackgroundTaskHelper.getInstance();
        TaskInfo taskInfo = taskHelper.getTaskInfo(taskId);
        // Missing task info counts as ended, so the close is not held up by a task the helper no
        // longer knows.
        boolean isEnd = taskInfo == null || taskInfo.isTaskEnd();
        if (isEnd) {
            String entryPageId = (String)this.getView().getFormShowParameter().getCustomParam("entryview");
            String entryKey = (String)this.getView().getFormShowParameter().getCustomParam("entrykey");
            IFormView entryView = this.getView().getView(entryPageId);
            // The entry view is looked up by the page id in the "entryview" parameter and
            // refreshed only when it still exists.
            if (entryView != null) {
                entryView.updateView();
                this.getView().sendFormAction(entryView);
            }

            if (taskInfo != null) {
                // The end is confirmed with the task's own status, and only when task info was
                // found.
                taskHelper.confirmEndTask(taskId, taskInfo.getStatus());
            }

        } else {
            taskHelper.showBaskgroundTask(taskId);
        }

        IFormView mainView = this.getView().getMainView();
        if (mainView != null) {
            taskHelper.removeProgressPageId(mainView, taskId);
        }

    }
}

/*
 * Runs a dialog that imports rows into an entry of another form; that form's page id and the entry
 * key arrive as custom parameters. At initialize it gathers the IDataPort plugins of that entry
 * form and asks them for the ImportConfig. Later steps send events to those plugins in list order
 * and read back what they set on the event. An upload parses the Excel sheet into heading and data
 * rows, has the plugins validate them, and on success stores the file path. Confirming starts a
 * background import task and opens a modal progress form whose closing closes this dialog.
 * Downloading writes a template built from the entry's columns.
 */
package kd.swc.hsbp.formplugin.imports;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.holders.BooleanWrapperHolder;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.export.ListExporter;
import kd.swc.hsbp.business.export.ListTemplateExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;
import kd.swc.hsbp.common.constants.ImportConstants;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.event.BeforeWriteTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.DownLoadTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class DynamicEntryImportStartEdit extends AbstractFormPlugin implements UploadListener {
    private static Log log = LogFactory.getLog(DynamicEntryImportStartEdit.class);
    public static final String IMPORT_START_CLOSECALLBACK = "ImportStartCloseCallBack";
    private static final String FILEPATH = "filepath";
    private static final String FILEPANEL = "filepanel";
    /**
     * Count of fixed rows that sit above the column heading. Upload ignores row indices below
     * fixHeadHeight - 1, so rows 0 and 1 are skipped. Template export starts data at heading
     * height + fixHeadHeight, so a heading of 2 rows puts the first data row at index 5.
     */
    private static final Integer fixHeadHeight = 3;
    /**
     * Filled once in initialize from the entry form's plugin list. Every invoke* helper iterates
     * it in that order, so a later plugin sees what earlier plugins left on the shared event.
     */
    private List<IDataPort> dataPortService;
    /**
     * Produced by invokeGetImportConfig, with its head height filled in when the plugins left it
     * at zero or below. Read by upload for row limits and the import type, and by template export.
     */
    private ImportConfig importConfig;
    private final String SWC_HSBP_FORMPLUGIN = "swc-hsbp-formplugin";


    public void initialize() {
        // The upload image reports through upload(UploadEvent) rather than click, so it gets an
        // upload listener instead of a click listener.
        this.addClickListeners(new String[]{"btnok", "btndownload", "btnresetfile"});
        Image uploadButton = (Image)this.getControl("btnupload");
        uploadButton.addUploadListener(this);
        // Must run before invokeGetImportConfig on the next line, because that method iterates
        // dataPortService; reversing the two calls would iterate a null list.
        this.dataPortService = this.getDataPortService();
        this.importConfig = this.invokeGetImportConfig();
    }


    /**
     * Reacts to the progress form opened by importData, which registers the
     * "ImportProcessCallBack" action id. Closing that form closes this dialog too.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "ImportProcessCallBack")) {
            this.getView().close();
        }

    }


    /**
     * Sets the dialog's first state: the file panel stays hidden until a valid upload, and
     * keyfields is shown read-only.
     */
    public void afterCreateNewData(EventObject eventObject) {
        this.getView().setVisible(Boolean.FALSE, new String[]{"filepanel"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"keyfields"});
        Label title = (Label)this.getControl("title");
        String titleTips = ResManager.loadKDString("将数据导入到%1$s", "DynamicEntryImportStartEdit_20", "swc-hsbp-formplugin", new Object[0]);
        // Locale.ROOT keeps formatting independent of the server locale; %1$s takes the entry
        // form's display name.
        String text = String.format(Locale.ROOT, titleTips,
                this.getEntryView().getModel().getDataEntityType().getDisplayName().toString());
        title.setText(text);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Comma-separated control keys to hide; for example "new" hides only that control.
        String hideImportType = (String)parameter.getCustomParam("hideImportType");
        if (SWCStringUtils.isNotEmpty(hideImportType)) {
            String[] hideImportTypeArray = hideImportType.split(",");
            this.getView().setVisible(Boolean.FALSE, hideImportTypeArray);
        }

        String showImportType = (String)parameter.getCustomParam("showImportType");
        if (SWCStringUtils.isNotEmpty(showImportType)) {
            String[] showImportTypeArray = showImportType.split(",");
            // The first listed key becomes the default import type; for example "override,new"
            // selects "override".
            String defaultValue = showImportTypeArray[0];
            this.getModel().setValue("importtype", defaultValue);
        }

        // With neither parameter given, both import-type options are hidden and importtype keeps
        // its model default.
        if (SWCStringUtils.isEmpty(hideImportType) && SWCStringUtils.isEmpty(showImportType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"new", "override"});
        }

    }

    /**
     * Parses the uploaded workbook and checks it before accepting it. Only the first URL is used.
     * Heading rows go to dataHead. Data rows go to dataRow only in non-Partial mode. In Partial
     * mode the method only records whether any non-empty data row exists.
     */
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        if (urls.length > 0) {
            IFormView view = this.getView();
            String url = (String)urls[0];
            FileService service = FileServiceFactory.getAttachmentFileService();
            // Capacities are only sizing hints; both lists grow as rows are added.
            List<Map<Integer, String>> dataHead = Lists.newArrayListWithCapacity(this.importConfig.getHeadHeight());
            List<Map<Integer, String>> dataRow = Lists.newArrayListWithCapacity(this.importConfig.getHeadHeight());
            // Holders give the anonymous SheetHandler mutable flags, since captured locals must be
            // effectively final.
            final BooleanWrapperHolder hasRowDataWhenIsPartial = new BooleanWrapperHolder(Boolean.FALSE);
            final BooleanWrapperHolder isMaxRowCount = new BooleanWrapperHolder(Boolean.FALSE);
            // Last heading row index. With head height 2 it is 2 + 3 - 1 = 4, so indices 2 to 4
            // are heading rows and data starts at index 5.
            final int endHeight = this.getEntryHeadEndHeight();

            try {
                InputStream in = service.getInputStream(url);
                Throwable e = null;

                try {
                    (new ExcelReader()).read(in, new SheetHandler() {
                        public void handleRow(ParsedRow row) {
                            // Rows before index fixHeadHeight - 1 are ignored entirely.
                            if (row.getRowNum() >= DynamicEntryImportStartEdit.fixHeadHeight - 1) {
                                if (row.getRowNum() <= endHeight) {
                                    dataHead.add(row.getData());
                                } else if (DynamicEntryImportStartEdit.this.importConfig.getImportType() == ImportConfig.ImportType.Partial) {
                                    if (!row.isEmpty()) {
                                        hasRowDataWhenIsPartial.value = Boolean.TRUE;
                                        this.setInterrupt(true);
                                    }
                                } else {
                                    // In other modes every data row is kept, empty rows included.
                                    dataRow.add(row.getData());
                                }

                            }
                        }

                        public void setRowCount(int rowCount) {
                            // rowCount - endHeight - 1 is the number of rows after the heading.
                            // With endHeight 4 and rowCount 1005 that is 1000 rows, which passes a
                            // limit of 1000, while 1006 fails.
                            if (rowCount - DynamicEntryImportStartEdit.this.getEntryHeadEndHeight() - 1 > DynamicEntryImportStartEdit.this.importConfig.getMaxRowCount()) {
                                String maxRowMessage = MessageFormat.format("{0}{1}，{2}", ResManager.loadKDString("最大行限制",
                                        "DynamicEntryImportStartEdit_0", "swc-hsbp-formplugin", new Object[0]), DynamicEntryImportStartEdit.this.importConfig.getMaxRowCount(),
                                        ResManager.loadKDString("请修改后重新上传。", "DynamicEntryImportStartEdit_1",
                                                "swc-hsbp-formplugin", new Object[0]));
                                view.showMessage(maxRowMessage);
                                // Only a flag is set here; reading carries on, and upload returns
                                // after the reader finishes.
                                isMaxRowCount.value = true;
                            }

                        }
                    });
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    // Closes the stream on both paths. If reading failed, a failure on close is
                    // attached as suppressed to the original error instead of replacing it.
                    if (in != null) {
                        if (e != null) {
                            try {
                                in.close();
                            } catch (Throwable e1) {
                                e.addSuppressed(e1);
                            }
                        } else {
                            in.close();
                        }
                    }

                }
            } catch (KDBizException e) {
                ErrorCode code = e.getErrorCode();
                // A KDBizException whose error code is "ValidFile" is not reported here;
                // processing continues to the row-limit check and template validation with
                // whatever rows were parsed.
                if (code == null || !"ValidFile".equalsIgnoreCase(code.getCode())) {
                    view.showErrorNotification(e.getMessage());
                    return;
                }
            } catch (Throwable e) {
                // Any other failure is logged, shown as a template-format error, and written to
                // the operation log under the "upload" operation before returning.
                log.error(e);
                String IMPORT_START_ERROR = ResManager.loadKDString("详情请查日志分析。",
                        "DynamicEntryImportStartEdit_2", "swc-hsbp-formplugin", new Object[0]);
                view.showMessage(ImportConstants.IMPORT_TEMPLATE_ERROR(),
                        e instanceof KDBizException ? e.getMessage() : IMPORT_START_ERROR, MessageTypes.Default);
                MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("上传", "DynamicEntryImportStartEdit_12",
                        "swc-hsbp-formplugin");
                MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("上传失败，导入模板格式错误",
                        "DynamicEntryImportStartEdit_19", "swc-hsbp-formplugin");
                SWCOpLogServiceHelper.addOpLog(
                        this.getView(), "upload", opNameBridge, "", opDescBridge, new String[0]);
                return;
            }

            // The limit message was already shown in setRowCount, so the file is dropped without
            // further validation.
            if (isMaxRowCount.value) {
                return;
            }

            ValidateResults validateResult = this.invokeOnValidateTemplate(dataHead, dataRow);
            if (validateResult.isSuccess()) {
                // A Partial-mode template that passes validation still needs at least one
                // non-empty data row; otherwise the "no valid data" message is shown and the
                // failure is logged.
                if (this.importConfig.getImportType() == ImportConfig.ImportType.Partial && !hasRowDataWhenIsPartial.value) {
                    view.showMessage(ImportConstants.PARSED_INVALID_DATA(), ImportConstants.LOGGING_DATA(),
                            MessageTypes.Default);
                    MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("上传",
                            "DynamicEntryImportStartEdit_12", "swc-hsbp-formplugin");
                    MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("上传失败，未解析到有效数据。",
                            "DynamicEntryImportStartEdit_13", "swc-hsbp-formplugin");
                    SWCOpLogServiceHelper.addOpLog(
                            this.getView(), "upload", opNameBridge, "", opDescBridge, new String[0]);
                    return;
                }

                // On success the upload panel is swapped for the file panel. The model keeps the
                // full URL in filepath for importData. When validation fails, neither panel
                // changes and no path is stored.
                view.setVisible(Boolean.TRUE, new String[]{"filepanel"});
                view.setVisible(Boolean.FALSE, new String[]{"uploadpanel"});
                IDataModel model = this.getModel();
                // The file name is the part of the URL after the last occurrence of the given
                // character; with no occurrence lastIndexOf gives -1 and the whole URL is kept.
                model.setValue("filename", url.substring(url.lastIndexOf(47) + 1));
                model.setValue("filepath", url);
            }
        }

    }

    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        switch(key) {
            case "btnok":
                this.importData();
                break;
            case "btndownload":
                this.downloadTemplate();
                break;
            // Clearing filepath matters because importData treats a blank path as "no file
            // uploaded".
            case "btnresetfile":
                this.getModel().setValue("filename", "");
                this.getModel().setValue("filepath", "");
                this.getView().setVisible(Boolean.FALSE, new String[]{"filepanel"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"uploadpanel"});
                break;
            default:
                break;
        }

    }

    /**
     * Plugins' afterDownLoadTemplate runs only after the file has been flushed and the download
     * has been sent.
     */
    private void downloadTemplate() {
        this.startExport(this.getEntryView());
        this.invokeAfterDownLoadTemplate();
    }

    /**
     * Builds the template from the plugin-supplied column wrapper. Columns whose features mark
     * them as ignored are removed first. Rows are filled only for the Complete import type. The
     * plugins may then edit the workbook before it is flushed and downloaded.
     */
    private void startExport(IFormView entryView) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entryKey = (String)showParameter.getCustomParam("entrykey");
        EntryColumnWrapper wrapper = this.invokeLoadCustomDataSource();
        Set<String> ignoreSet = SWCExportEntryHelper.getIgnoreColumnByFeatures(entryView.getModel().getEntryEntity(entryKey)
                .getDynamicObjectType().getProperties(), true);
        // Removes from the wrapper's own containers, so the containers fetched on the next line no
        // longer hold the ignored columns.
        SWCExportEntryHelper.removeIgnoreColumn(wrapper.getContainers(), ignoreSet);
        List<EntryColumnContainer> containers = wrapper.getContainers();

        try {
            Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);
            LocaleString caption = entryView.getModel().getProperty(entryKey).getDisplayName();
            String entryName = caption != null && StringUtils.isNotBlank(caption.toString()) ? caption.toString() : entryKey;
            EntityType entityType = this.getEntryView().getModel().getDataEntityType().getAllEntities().get(entryKey);
            ListTemplateExporter exporter = new ListTemplateExporter(containers, entityType, this.importConfig);
            // First data row index, one past the heading; this matches the upload layout, where
            // data starts at head height + fixHeadHeight.
            int index = SWCExportEntryHelper.calcSheetHeadHeight(containers) + fixHeadHeight;
            DynamicObjectCollection rows = this.invokeBeforeWriteTemplate();
            // A null result means no plugin supplied rows, so the entry's current rows are
            // exported instead.
            if (rows == null) {
                rows = entryView.getModel().getEntryEntity(entryKey);
            }

            if (this.importConfig.getImportType() == ImportConfig.ImportType.Complete) {
                this.exportEntryTemplate(entryView.getModel(), rows, exporter, captions, index, this.importConfig);
            }

            // Called after the rows are written, so plugins see the filled workbook.
            this.invokeBeforeDownLoadTemplate(exporter.getWb());
            String templateFileName = this.invokeGetTemplateFileName();
            // A plugin-provided file name takes precedence; otherwise the name from the import
            // config is used.
            if (templateFileName == null) {
                templateFileName = this.importConfig.getTemplateFileName();
            }

            String url = exporter.flush(entryView.getModel().getDataEntityType(), templateFileName);
            this.getView().download(UrlService.getAttachmentFullUrl(url));
            // Pushes the queued download action to the client.
            this.getView().sendFormAction(this.getView());
        } catch (Exception e) {
            log.error(e);
            // Failures are logged and rethrown unchecked, so no download is sent.
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes each row as one sheet line, starting at excelRowIndex and moving down one line per
     * row. Cells follow the iteration order of captions' keys. Returns the index after the last
     * written line; with 3 rows starting at 5 it returns 8.
     */
    private int exportEntryTemplate(IDataModel model, DynamicObjectCollection rows, ListExporter exporter, Map<String, KeyValue> captions, int excelRowIndex, ImportConfig importConfig) {
        List<Object> rowdata = new ArrayList(captions.size());

        for(int i = 0; i < rows.size(); ++i) {
            DynamicObject row = rows.get(i);
            Iterator fieldIterator = captions.keySet().iterator();

            while(fieldIterator.hasNext()) {
                String fieldName = (String)fieldIterator.next();
                IDataEntityProperty prop = model.getProperty(fieldName);
                Object val = null;
                if (prop instanceof BooleanProp) {
                    // Booleans become the localized yes or no text; a null value counts as no.
                    val = Boolean.TRUE.equals(prop.getValue(row)) ? ResManager.loadKDString("是", "DynamicEntryImportStartEdit_4",
                            "swc-hsbp-formplugin", new Object[0]) : ResManager.loadKDString("否", "DynamicEntryImportStartEdit_5",
                            "swc-hsbp-formplugin", new Object[0]);
                } else if (prop instanceof MulBasedataProp) {
                    DynamicObjectCollection value = (DynamicObjectCollection)prop.getValue(row);
                    BasedataProp refBaseProp = (BasedataProp)((MulBasedataProp)prop).getRefBaseProp();
                    // Multi-select values become display values joined with ";"; for example two
                    // entries with display values A and B give "A;B".
                    List<String> valStrs = new ArrayList(value.size());

                    for(int j = 0; j < value.size(); ++j) {
                        DynamicObject baseDataObj = value.get(j).getDynamicObject(refBaseProp);
                        String displayValue = refBaseProp.getDisplayValue(baseDataObj);
                        valStrs.add(j, displayValue);
                    }

                    val = String.join(";", valStrs);
                } else if (prop instanceof DecimalProp) {
                    val = prop.getValue(row);
                    if (null != val) {
                        // The value is rebuilt through NumberPrecision at the property's scale, so
                        // the cell holds text formatted at that scale; null stays null.
                        NumberPrecision number = new NumberPrecision(((DecimalProp)prop).getScale(), null, false, new BigDecimal(val.toString()));
                        val = number.toString();
                    }
                } else if (prop instanceof BasedataProp) {
                    DynamicObject baseDataObj = (DynamicObject)prop.getValue(row);
                    val = ((BasedataProp)prop).getDisplayValue(baseDataObj);
                } else {
                    Date value;
                    DateFormat dateFormat;
                    // Dates and date-times use the property's own DateFormat; null values leave
                    // the cell empty.
                    if (prop instanceof DateProp) {
                        value = (Date)prop.getValue(row);
                        if (null != value) {
                            dateFormat = ((DateProp)prop).getDateFormat();
                            val = dateFormat.format(value);
                        }
                    } else if (prop instanceof DateTimeProp) {
                        value = (Date)prop.getValue(row);
                        if (null != value) {
                            dateFormat = ((DateTimeProp)prop).getDateFormat();
                            val = dateFormat.format(value);
                        }
                    } else {
                        val = prop.getValue(row);
                    }
                }

                rowdata.add(val);
            }

            // rowdata is reused for every row, so it is cleared after each writeLine call.
            exporter.writeLine(rowdata, excelRowIndex++);
            rowdata.clear();
        }

        return excelRowIndex;
    }

    /**
     * Starts the import as a background task and shows its progress. Without an uploaded path it
     * reports an error and writes an operation log entry instead.
     */
    private void importData() {
        String url = this.getModel().getDataEntity().getString("filepath");
        if (StringUtils.isBlank(url)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请上传数据文件后操作。", "DynamicEntryImportStartEdit_8",
                    "swc-hsbp-formplugin", new Object[0]));
            MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("开始上传",
                    "DynamicEntryImportStartEdit_10", "swc-hsbp-formplugin");
            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("上传失败，未上传数据文件。",
                    "DynamicEntryImportStartEdit_11", "swc-hsbp-formplugin");
            SWCOpLogServiceHelper.addOpLog(
                    this.getView(), "importdata", opNameBridge, "", opDescBridge, new String[0]);
        } else {
            Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
            String entryKey = (String)params.get("entrykey");
            String pageId = this.getView().getPageId();
            IFormView mainView = this.getView().getMainView();
            // The task is attached to the main view's page when there is one, otherwise to this
            // page.
            String rootPageId = mainView == null ? pageId : mainView.getPageId();
            String entryName = this.getEntryView().getModel().getDataEntityType().getProperty(entryKey).getDisplayName().toString();
            String nameSuffix = ResManager.loadKDString("导入", "DynamicEntryImportStartEdit_16",
                    SWC_HSBP_FORMPLUGIN, new Object[0]);
            // Task name is entry name + localized "import" + time in MM-dd HH:mm form.
            String time = SWCDateTimeUtils.format(TimeServiceHelper.now(), "MM-dd HH:mm", null);
            String name = entryName + nameSuffix + " " + time;
            // The task receives the request context, entity name, file URL and chosen import type
            // alongside the dialog's own custom parameters.
            params.put("requestContext", RequestContext.get());
            params.put("entityname", entryName);
            params.put("importfile_url", url);
            params.put("importtype", this.getModel().getValue("importtype"));
            String taskId = HRBackgroundTaskHelper.getInstance().createBaskgroundTask("swc_hsbp_dynamicentry_import",
                    name, false, rootPageId, pageId, params);
            // taskId is added after the task is created and before params are handed to the
            // progress form.
            params.put("taskId", taskId);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hsbp_importingnew");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setParentPageId(this.getView().getPageId());
            // This action id is what closedCallBack matches to close this dialog once the progress
            // form closes.
            showParameter.setCloseCallBack(new CloseCallBack(this, "ImportProcessCallBack"));
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
            if (mainView != null) {
                // Links the task to the progress page only when a main view exists.
                HRBackgroundTaskHelper.getInstance().setProgressPageId(mainView, taskId, showParameter.getPageId());
            }

            IFormView bizPage = this.getView().getParentView();
            // Pushes queued actions to the parent view's client page.
            getView().sendFormAction(bizPage);
        }
    }


    /**
     * Index of the last heading row in the uploaded sheet; for example head height 2 gives 2 + 3 -
     * 1 = 4.
     */
    private int getEntryHeadEndHeight() {
        return this.importConfig.getHeadHeight() + fixHeadHeight - 1;
    }

    /**
     * Collects the entry form's plugins that implement IDataPort, in the proxy's order. With none,
     * the user sees a message but an empty list is returned, so every invoke* loop does nothing.
     */
    private List<IDataPort> getDataPortService() {
        FormViewPluginProxy service = this.getEntryView().getService(FormViewPluginProxy.class);
        List<IDataPort> dataPortPlugins = Lists.newArrayListWithExpectedSize(service.getPlugIns().size());
        Iterator pluginIterator = service.getPlugIns().iterator();

        while(pluginIterator.hasNext()) {
            IFormPlugin plugIn = (IFormPlugin)pluginIterator.next();
            if (plugIn instanceof IDataPort) {
                dataPortPlugins.add((IDataPort)plugIn);
            }
        }

        if (dataPortPlugins.size() <= 0) {
            this.getView().showMessage(ResManager.loadKDString("请绑定至少一个导入服务插件", "DynamicEntryImportStartEdit_17", SWC_HSBP_FORMPLUGIN, new Object[0]));
        }

        return dataPortPlugins;
    }

    /**
     * Resolves the entry form by the page id passed as the "entryview" custom parameter.
     */
    private IFormView getEntryView() {
        String entryViewPageId = (String)this.getView().getFormShowParameter().getCustomParam("entryview");
        return this.getView().getView(entryViewPageId);
    }


    /**
     * Gives each plugin the template workbook before it is flushed, so plugins can change it.
     */
    private void invokeBeforeDownLoadTemplate(SXSSFWorkbook wb) {
        DownLoadTemplateEvent event = new DownLoadTemplateEvent(this, wb);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.beforeDownLoadTemplate(event);
        }

    }

    /**
     * Fires after the template download; the event carries no workbook.
     */
    private void invokeAfterDownLoadTemplate() {
        DownLoadTemplateEvent event = new DownLoadTemplateEvent(this);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort plugin = (IDataPort)portIterator.next();
            plugin.afterDownLoadTemplate(event);
        }

    }

    private ImportConfig invokeGetImportConfig() {
        OnGetImportConfigEvent event = new OnGetImportConfigEvent(this);
        // Seeded as in EntryImportTask, so that without a data-port plugin the dialog still opens
        // and shows its message.
        event.setImportConfig(new ImportConfig());
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.onGetImportConfig(event);
        }

        // The config comes from the plugins, or is the seeded default.
        ImportConfig importConfig = event.getImportConfig();
        // Fills in the head height when no plugin set a positive one.
        this.setEntryHeadHeight(importConfig);
        return importConfig;
    }


    /**
     * A head height of zero or below is replaced with the height computed from the entry's column
     * layout. A positive height set by a plugin is kept.
     */
    private void setEntryHeadHeight(ImportConfig importConfig) {
        if (importConfig.getHeadHeight() <= 0) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String entryKey = (String)showParameter.getCustomParam("entrykey");
            EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(this.getEntryView(), entryKey);
            int height = SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers());
            importConfig.setHeadHeight(height);
        }

    }



    private ValidateResults invokeOnValidateTemplate(List<Map<Integer, String>> dataHead, List<Map<Integer, String>> dataRow) {
        if (!dataHead.isEmpty()) {
            // Strip the required-field marker from the last header row
            Map<Integer, String> lastHeadRow = dataHead.get(dataHead.size() - 1);
            Iterator entryIterator = lastHeadRow.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry<Integer, String> entry = (Map.Entry)entryIterator.next();
                String value = entry.getValue();
                // Only the first "*" is removed and the rest trimmed; for example "*Name " becomes
                // "Name". The change is made in dataHead itself, so plugins see the cleaned
                // heading.
                if (value.contains("*")) {
                    entry.setValue(value.replaceFirst("\\*", "").trim());
                }
            }
        }

        // All plugins share one event and its validation results; the final state of those results
        // decides whether upload accepts the file.
        DataImportEvent event = new DataImportEvent(this, dataHead, dataRow);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.onValidateTemplate(event);
        }

        return event.getValidateResults();
    }


    private int invokeGetEffectiveDataRow(List<Map<Integer, String>> dataHead, List<Map<Integer, String>> dataRow) {
        DataImportEvent event = new DataImportEvent(this, dataHead, dataRow);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.beforeImport(event);
        }

        if (event.getEffectiveDataRow() > 0) {
            return event.getEffectiveDataRow();
        }
        return dataRow.size();
    }


    /**
     * Returns the column wrapper left on the event by the plugins; startExport builds the
     * template's columns from it.
     */
    private EntryColumnWrapper invokeLoadCustomDataSource() {
        LoadCustomEntryMetasEvent event = new LoadCustomEntryMetasEvent(this);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.loadCustomEntryMetas(event);
        }

        return event.getEntryColumnWrapper();
    }

    /**
     * Plugins may supply the rows to export; a null result makes startExport fall back to the
     * entry's rows.
     */
    private DynamicObjectCollection invokeBeforeWriteTemplate() {
        BeforeWriteTemplateEvent event = new BeforeWriteTemplateEvent(this);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.beforeWriteTemplate(event);
        }

        return event.getDynamicObjectCollection();
    }


    /**
     * Uses a fresh event with no config seeded, so the result stays null unless a plugin sets a
     * config; null makes startExport use the import config's file name.
     */
    private String invokeGetTemplateFileName() {
        OnGetImportConfigEvent event = new OnGetImportConfigEvent(this);
        Iterator portIterator = this.dataPortService.iterator();

        while(portIterator.hasNext()) {
            IDataPort dataPort = (IDataPort)portIterator.next();
            dataPort.getTemplateFileName(event);
        }

        String templateFileName = null;
        if (event.getImportConfig() != null) {
            templateFileName = event.getImportConfig().getTemplateFileName();
        }

        return templateFileName;
    }
}

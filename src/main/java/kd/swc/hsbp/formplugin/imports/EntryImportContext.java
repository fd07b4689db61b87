/*
 * Holds the state of one entry import, shared by the starter, the data processor and, through the
 * events, the registered import services. Besides configuration, views and row counters, it fixes
 * the batch and header constants that size the row queue and lay out the error file. It also
 * creates its own progress handler bound to itself.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.business.export.entity.ImportConfig;

/**
 * 数据导入的上下文信息
 *
 */
public class EntryImportContext {

    private static final long serialVersionUID = -5794864523743896484L;

    private AbstractTask task;

    /**
     * 导入的服务提供者列表
     */
    private List<IDataPort> importServices = Collections.emptyList();

    private RequestContext rc;

    /**
     * 导入配置
     */
    private ImportConfig importConfig;

    /**
     * 导入类型
     */
    private String importType;
    /**
     * 应用ID
     */
    private String appId;

    /**
     * 主页面ID
     */
    private String mainPageId;

    /**
     * 分录页面ID
     */
    private String entryPageId;

    /**
     * 分录编码
     */
    private String entryKey;

    /**
     * 分录名称
     */
    private String entryName;

    /**
     * 扩展参数，业务上用于自己扩展使用
     */
    private Map<String, Object> extParams;

    /**
     * 导入文件路径
     */
    private String importFileUrl;

    /**
     * 批处理大小限制
     */
    public static final int BATCH_SAVE_SIZE = 1000;

    /**
     * 固定表头高度
     */
    public static final Integer FIX_HEAD_HEIGHT = 3;

    /**
     * 初始化Excel行数
     */
    public static final Integer EXCEL_ROW_NUMBER = 2000;

    /**
     * 实体类型
     */
    private MainEntityType entityType;

    /**
     * 分录视图
     */
    private IFormView entryView;

    /**
     * 导入数据模板的总行数
     */
    private int totalRows = 0;

    /**
     * 空行数
     */
    private int emptyRows = 0;

    /**
     * excell解析成功的总数
     */
    private int dealRows = 0;

    /**
     * excell解析失败的行数
     */
    private int failRows = 0;

    /**
     * 导入进度表任务id
     */
    private String taskid;

    /**
     * 表头结束行号，默认值为3
     */
    private int headEndRowNum= 3;

    /**
     * 进度的处理句柄
     */
    private EntryProgressHandler processHandler = new EntryProgressHandler(this);

    /**
     * 错误日志文件URL
     */
    private String errorLogFileUrl;


    /**
     * Starts as an empty list, so both notification loops do nothing until services are set.
     */
    public List<IDataPort> getImportServices() {
        return importServices;
    }

    /**
     * Both loops iterate this list without a null check, so pass an empty list rather than null.
     * The list order is the order in which services are notified.
     */
    public void setImportServices(List<IDataPort> importServices) {
        this.importServices = importServices;
    }

    /**
     * Its isNeedSplitBatchImport flag picks batch-wise or all-at-once processing, and its model
     * name goes into the error file's name.
     */
    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }

    public String getMainPageId() {
        return mainPageId;
    }

    public void setMainPageId(String mainPageId) {
        this.mainPageId = mainPageId;
    }

    public String getEntryPageId() {
        return entryPageId;
    }

    public void setEntryPageId(String entryPageId) {
        this.entryPageId = entryPageId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /**
     * Stays null unless set; no default map is created.
     */
    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

    /**
     * The error log step reopens the workbook at this URL, adds a message column and uploads a
     * copy. afterImport events carry this URL as their file path.
     */
    public String getImportFileUrl() {
        return importFileUrl;
    }

    public void setImportFileUrl(String importFileUrl) {
        this.importFileUrl = importFileUrl;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getDealRows() {
        return dealRows;
    }

    public void setDealRows(int dealRows) {
        this.dealRows = dealRows;
    }

    public int getFailRows() {
        return failRows;
    }

    public void setFailRows(int failRows) {
        this.failRows = failRows;
    }

    /**
     * The default handler is built in a field initializer with this context. The starter reads its
     * error cache, per-row log cache and failed-row count to decide whether an error file is
     * produced, and every event hands the handler to the services.
     */
    public EntryProgressHandler getProcessHandler() {
        return processHandler;
    }

    /**
     * Replacing the handler after rows have been processed leaves the messages cached in the old
     * one out of the error file.
     */
    public void setProcessHandler(EntryProgressHandler processHandler) {
        this.processHandler = processHandler;
    }

    public String getErrorLogFileUrl() {
        return errorLogFileUrl;
    }

    public void setErrorLogFileUrl(String errorLogFileUrl) {
        this.errorLogFileUrl = errorLogFileUrl;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public RequestContext getRc() {
        return rc;
    }

    public void setRc(RequestContext rc) {
        this.rc = rc;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AbstractTask getTask() {
        return task;
    }

    public void setTask(AbstractTask task) {
        this.task = task;
    }

    public IFormView getEntryView() {
        return entryView;
    }

    public void setEntryView(IFormView entryView) {
        this.entryView = entryView;
    }

    public int getEmptyRows() {
        return emptyRows;
    }

    public void setEmptyRows(int emptyRows) {
        this.emptyRows = emptyRows;
    }

    /**
     * Zero-based index of the last header row; the default 3 equals FIX_HEAD_HEIGHT. The error
     * file reads this row to find where to append its column and treats every later row as data,
     * so with 3, data begins at row index 4.
     */
    public int getHeadEndRowNum() {
        return headEndRowNum;
    }

    /**
     * A value above FIX_HEAD_HEIGHT makes the error column's header cells merge from row index 3
     * down to this row. With 5, rows 3 to 5 become one cell.
     */
    public void setHeadEndRowNum(int headEndRowNum) {
        this.headEndRowNum = headEndRowNum;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }
}

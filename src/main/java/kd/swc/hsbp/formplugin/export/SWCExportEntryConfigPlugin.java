/*
 * Drives the export of one entry grid to a spreadsheet from a modal progress page. When the page
 * is created, it reads the opener's page id, entry key and options from its custom parameters. It
 * builds the column tree and drops ignored and hidden columns. It then submits a worker that reads
 * rows in pages of 990 and writes them through ListExporter. The worker and the page share state
 * only through the page cache. "exported" tracks the rows written, and at the end "url" holds the
 * download link on success or "error" is set on failure, which onProgress checks before deferring
 * to the inherited handler.
 */
package kd.swc.hsbp.formplugin.export;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.plugin.ExportEntryConfigPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.url.UrlService;
import kd.bos.userconfig.GridConfigDAO;
import kd.swc.hsbp.business.export.ListExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @description:动态字段表体导出plugin
 *
 */
public class SWCExportEntryConfigPlugin extends ExportEntryConfigPlugin {

    /**
     * Per-instance logger, also used from the worker thread through the enclosing instance.
     */
    private Log log = LogFactory.getLog(this.getClass().getName());

    private static final String PROGRESS_BAR = "progressbarap";
    private static final String PARAM_PAGEID = "pageid";
    private static final String PARAM_ENTRYKEY = "entrykey";
    /**
     * The label control key and the cache key happen to share the value "total", but they name
     * different things.
     */
    private static final String LABEL_PROGRESS_TOTAL = "total";
    private static final String CACHE_TOTAL = "total";
    /**
     * Rewritten by the worker as rows are written, always as a decimal string of the running
     * count.
     */
    private static final String CACHE_EXPORTED = "exported";
    private static final String CACHE_URL = "url";
    /**
     * Any non-null value counts as failure; only the worker's catch block sets it.
     */
    private static final String CACHE_ERROR = "error";
    /**
     * Must equal the key the opener uses for the row count; the value is a decimal string.
     */
    private static final String EXPORT_TOTAL = "EXPORT_TOTAL";
    /**
     * 为true时通过分录表格控件EntryGrid取数，否则从数据模型取数
     */
    public static final String CUSTOM_PARAM_FETCH_DATA = "CUSTOM_PARAM_FETCH_DATA";
    /**
     * 是否只导出当前页
     */
    public static final String CUSTOM_PARAM_EXPORT_CURPAGE = "CUSTOM_PARAM_EXPORT_CURPAGE";
    /**
     * 当前输出的行索引开始
     */
    public static final String CUSTOM_PARAM_START_INDEX = "CUSTOM_PARAM_START_INDEX";
    /**
     * 当前输出的行索引结束
     */
    public static final String CUSTOM_PARAM_END_INDEX = "CUSTOM_PARAM_END_INDEX";

    /**
     * The progress bar starts before any data is read, and the opener's view is looked up by the
     * "pageid" parameter.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IFormView currView = this.getView();
        ProgressBar progressbar = (ProgressBar) this.getControl(PROGRESS_BAR);
        progressbar.start();
        FormShowParameter showParameter = currView.getFormShowParameter();
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        String pageid = (String) showParameter.getCustomParam(PARAM_PAGEID);
        IFormView entryView = currView.getView(pageid);

        // Must precede startExporting so that "total" and an "exported" of 0 are in the cache
        // before the worker updates them.
        setTotalInfo(entryView, entryKey);
        startExporting(entryView);
    }

    private void setTotalInfo(IFormView view, String entryKey) {
        String total = String.valueOf(this.getTotalInfo(view, entryKey));
        Label progressTotal = (Label) this.getControl(LABEL_PROGRESS_TOTAL);
        progressTotal.setText(total);
        this.getPageCache().put(CACHE_TOTAL, total);
        // Resets the counter, so a view reused for a new export does not show the previous count.
        this.getPageCache().put(CACHE_EXPORTED, "0");
        this.getPageCache().saveChanges();

    }

    /**
     * Ignores both arguments and reads the opener's count from this page's own parameters; a
     * missing value makes parseInt throw.
     */
    private int getTotalInfo(IFormView view, String entryKey) {
        return Integer.parseInt((String) this.getView().getFormShowParameter().getCustomParam(EXPORT_TOTAL));
    }

    private void startExporting(IFormView entryView) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        String isCustomFetchData = (String) showParameter.getCustomParam(CUSTOM_PARAM_FETCH_DATA);
        String isExportCurPage = (String) showParameter.getCustomParam(CUSTOM_PARAM_EXPORT_CURPAGE);
        String startIndexStr = (String) showParameter.getCustomParam(CUSTOM_PARAM_START_INDEX);
        String endIndexStr = (String) showParameter.getCustomParam(CUSTOM_PARAM_END_INDEX);

        // These defaults matter only in current-page mode, where they bound the exported slice to
        // rows 0 up to 20.
        int startIndexOut = 0;
        int endIndexOut = 20;

        if (StringUtils.isNotEmpty(startIndexStr)) {
            startIndexOut = Integer.parseInt(startIndexStr);
        }
        if (StringUtils.isNotEmpty(endIndexStr)) {
            endIndexOut = Integer.parseInt(endIndexStr);
        }
        // The column tree is read from the opener's view, not from this progress page.
        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(entryView, entryKey);
        List<EntryColumnContainer> containers = wrapper.getContainers();

        // Columns are first dropped by property features, then by the subclass hook, then by the
        // saved grid configuration.
        Set<String> ignoreSet = SWCExportEntryHelper
                .getIgnoreColumnByFeatures(entryView.getModel().getEntryEntity(entryKey).getDynamicObjectType()
                        .getProperties(), false);

        this.addIgnoreSet(entryView, ignoreSet);
        SWCExportEntryHelper.removeIgnoreColumn(containers, ignoreSet);
        // 根据分录配置的表格显示列配置,需要参与到导出的列来进行二次过滤
        this.removeSomeByEntryConfig(containers, entryView, entryKey);
        try {
            Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);
            LocaleString caption = entryView.getModel().getProperty(entryKey).getDisplayName();
            // A null or blank display name falls back to the raw entry key as the sheet and file
            // name.
            final String entryName = caption != null && StringUtils.isNotBlank(caption.toString()) ? caption
                    .getLocaleValue() : entryKey;

            int total = getTotalInfo(entryView, entryKey);
            // Index 0 is the running count that the worker mutates, and index 1 is the total; an
            // array lets the anonymous class update it.
            int[] progress = new int[] { 0, total };

            final int finalStartIndexOut = startIndexOut;
            final int finalEndIndexOut = endIndexOut;
            // Captured on the calling thread because the pool thread has no request context of its
            // own; call() installs a copy first.
            RequestContext requestContext = RequestContext.get();
            threadPool.submit(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    RequestContext.copyAndSet(requestContext);
                    try {
                        ListExporter exporter = new ListExporter(entryName, containers);
                        // Pages are a ceiling division, so a total of 2000 gives 3 pages covering
                        // rows 0–990, 990–1980 and 1980–2000. A total of 0 skips the loop but
                        // still flushes a header-only file.
                        int pageRows = 990;
                        int pages = total / pageRows + (total % pageRows == 0 ? 0 : 1);
                        // Data rows start directly below the header, whose height depends on the
                        // depth of grouped columns.
                        int excelRowIndex = SWCExportEntryHelper.calcSheetHeadHeight(containers);
                        Map<String, Object> param = new HashMap<>(16);
                        param.put("pageRows", pageRows);
                        param.put(CUSTOM_PARAM_FETCH_DATA, isCustomFetchData);
                        for (int i = 1; i <= pages; i++) {
                            int startIndex = (i - 1) * pageRows;
                            int endIndex = Math.min(i * pageRows, total);
                            // In current-page mode each page is shifted by the start and capped at
                            // the end. With a start of 40, an end of 60 and a total of 20, the
                            // single page reads rows 40 to 60.
                            if ("true".equals(isExportCurPage)) {
                                startIndex += finalStartIndexOut;
                                endIndex = Math.min(i * pageRows + finalStartIndexOut, finalEndIndexOut);
                            }
                            // The returned index feeds the next page, so the rows of all pages are
                            // written contiguously into one sheet.
                            excelRowIndex = exportEntry(entryKey, startIndex, endIndex, entryView, exporter, captions, excelRowIndex,
                                    progress, param);
                        }
                        // The file name ends with the year and then a two-digit month, so March is
                        // written as "03".
                        LocalDate now = LocalDate.now();
                        String url =
                                exporter.flush(entryView.getModel().getDataEntityType(),
                                        ResManager.loadKDString("导出分录_{0}{1}",
                                                "SWCExportEntryConfigPlugin_3", "swc-hsbp-formplugin",
                                                new Object[] {
                                                        entryName,
                                                        String.format("_%02d%02d",
                                                                now.getYear(),
                                                                now.getMonthValue()) }));
                        // The download URL is written to the page cache, which the progress page
                        // can read once the worker finishes. If an exception occurs, no URL is
                        // stored and the error flag stops the progress page instead.
                        String fileUrl = SWCURLHelper.getSafeUrl(
                                entryView.getServiceAppId(entryView.getPageId()),
                                entryView.getEntityId(),
                                UrlService.getAttachmentDownloadUrl(url));

                        getPageCache().put(CACHE_URL, fileUrl);
                        getPageCache().saveChanges();

                    } catch (Exception e) {
                        // Any failure in reading, writing or flushing ends the worker here; no URL
                        // is stored, and the flag is left for onProgress.
                        log.error(e);
                        getPageCache().put(CACHE_ERROR, "true");
                        getPageCache().saveChanges();
                    }
                    return null;
                }
            });

        } catch(Exception e) {
            log.error(e);
            // Only failures during set-up reach this handler. Errors inside the worker are caught
            // in call() and reported by onProgress.
            throw new KDException(new ErrorCode("", ""),"Export exception, please check log analysis", e);
        }

    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // A failed export has no file to wait for: the bar stops and the user is told.
        if (this.getPageCache().get(CACHE_ERROR) != null) {
            ((ProgressBar) this.getControl(PROGRESS_BAR)).stop();
            this.getView().showErrorNotification(ResManager.loadKDString("导出失败，详情请查日志分析。",
                    "SWCExportEntryConfigPlugin_4", "swc-hsbp-formplugin"));
            return;
        }
        // Without an error flag, the inherited handler keeps polling the progress.
        super.onProgress(evt);
    }

    /**
     * 增加过滤掉的columnKey
     *
     * @param ignoreSet 需要忽略的列标识集合
     */
    protected void addIgnoreSet(IFormView entryView, Set<String> ignoreSet) {

    }

    /**
     * 根据实际的分录配置去除一些列
     */
    private void removeSomeByEntryConfig(List<EntryColumnContainer> containers, IFormView formView, String entryKey) {
        // Grid configuration is looked up by the opener's form id and entry key; without saved
        // rows no column is removed.
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        List<GridConfigurationRow> gridConfigByDB = gridConfigDAO
                .getGridConfig(formView.getFormShowParameter().getFormId(), entryKey);
        if (CollectionUtils.isEmpty(gridConfigByDB)) {
            return;
        }
        // Keyed by field key; a duplicate field key in the stored rows makes toMap throw an
        // IllegalStateException.
        Map<String, GridConfigurationRow> configMap = gridConfigByDB
                .stream()
                .collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function
                        .identity()));
        this.removeRecursionByEntryConfig(containers, configMap);
    }

    /**
     * Walks the column tree depth-first and removes hidden columns in place; a column with no
     * saved configuration row is kept.
     */
    private void removeRecursionByEntryConfig(List<EntryColumnContainer> containers, Map<String, GridConfigurationRow> configMap) {
        if (CollectionUtils.isEmpty(containers)) {
            return;
        }
        Iterator<EntryColumnContainer> iterator = containers.iterator();
        while (iterator.hasNext()) {
            EntryColumnContainer next = iterator.next();
            // 2: 分组容器
            if (next.getType() == EntryColumnContainer.TYPE_GROUP) {
                List<EntryColumnContainer> child = next.getChild();
                this.removeRecursionByEntryConfig(child, configMap);
                // A group is dropped once it has no children left, whether its children were
                // removed here or it was already empty.
                if (CollectionUtils.isEmpty(child)) {
                    iterator.remove();
                }
            }
            // 1: 普通列
            if (next.getType() == EntryColumnContainer.TYPE_COLUMN) {
                GridConfigurationRow configurationRow = configMap.get(next.getKey());
                // Only a configuration row explicitly marked hidden removes a column; a visible or
                // absent row keeps it.
                if (null != configurationRow && configurationRow.isHide()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 导出指定区间的分录行
     *
     * @param excelRowIndex 写的起始行,由sheet的headway决定
     * @return 下一个待写入的行号
     */
    private int exportEntry(String entryKey, int startIndex, int endIndex, IFormView entryView,
                            ListExporter exporter, Map<String, KeyValue> captions, int excelRowIndex, int[] progress,
                            Map<String, Object> param) {
        IDataModel model = entryView.getModel();

        // A null or empty page writes nothing and returns the row index unchanged, so a later page
        // continues at the same row.
        DynamicObject[] rows = this.getEntryEntity(entryView, entryKey, startIndex, endIndex, model, param);
        if (rows == null || rows.length == 0) {
            return excelRowIndex;
        }

        // One buffer is reused per row and cleared after each write; cell order follows the
        // iteration order of the captions keys.
        List<Object> rowdata = new ArrayList<>(captions.size());

        for (int i = 0; i < rows.length; i++) {

            DynamicObject row = rows[i];

            Iterator<String> iterator = captions.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                // Properties are looked up by caption key on the model; a type not matched below
                // leaves the cell null.
                IDataEntityProperty property = model.getProperty(fieldName);
                Object val = null;
                if (property instanceof IntegerProp) {
                    Integer intValue = (Integer) property.getValue(row);
                    val = intValue == null ? "" : intValue.toString();
                } else if (property instanceof DecimalProp) {
                    BigDecimal decimalValue = (BigDecimal) property.getValue(row);
                    DecimalProp decimalProp = (DecimalProp) property;
                    int scale = decimalProp.getScale();
                    // The scale starts from the field. When the field names a control property
                    // that exists, the currency's "amtprecision" replaces it, and when that
                    // property is missing, the value's own scale is used. For example, 12.345 with
                    // an amtprecision of 2 and half-up rounding becomes "12.35".
                    if (StringUtils.isNotEmpty(decimalProp.getControlPropName())) {
                        IDataEntityProperty controlProp = model.getProperty(decimalProp.getControlPropName());
                        if (controlProp != null) {
                            DynamicObject currency = (DynamicObject) controlProp.getValue(row);
                            if (currency != null) {
                                scale = currency.getInt("amtprecision");
                            }
                        } else {
                            IDataEntityProperty fieldProp = model.getProperty(decimalProp.getName());
                            if (fieldProp != null) {
                                BigDecimal value = (BigDecimal) fieldProp.getValue(row);
                                if (value != null) {
                                    scale = value.scale();
                                }
                            }
                        }
                    }
                    // toPlainString avoids exponent notation, so a value scaled to 1E+3 is written
                    // as "1000".
                    val = decimalValue == null ? "" : decimalValue.setScale(scale, decimalProp.getRoundingMode()).toPlainString();
                } else if (property instanceof DateProp) {
                    Date value = (Date) property.getValue(row);
                    if (value != null) {
                        // A mask, when present, replaces the property's formatter; otherwise the
                        // property's own formatter gets its time zone set before use.
                        SimpleDateFormat sdf = (SimpleDateFormat) ((DateProp) property).getDateFormat();
                        String mask = ((DateProp) property).getMask();
                        if (mask != null) {
                            sdf = new SimpleDateFormat(mask);
                        }
                        sdf.setTimeZone(KDDateUtils.getTimeZone());
                        val = sdf.format(value);
                    }
                } else if (property instanceof IFieldHandle) {
                    // Reference fields are written as their display value rather than as the
                    // underlying object.
                    val = ((IFieldHandle) property).getBasePropDisplayValue(row);
                }
                rowdata.add(val);
            }
            // The post-increment moves the row index for the next line and for the value returned
            // to the page loop.
            exporter.writeLine(rowdata, excelRowIndex++);
            rowdata.clear();

            progress[0]++;
            //累加的主页面展示进度
            if (i % 1000 == 0) {
                this.getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
                this.getPageCache().saveChanges();
            }
        }
        // Records the running total after every page, so the count in the cache rises by up to 990
        // per page.
        this.getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
        this.getPageCache().saveChanges();
        return excelRowIndex;
    }

    /**
     * 可以被子类覆盖的方法
     */
    protected DynamicObject[] getEntryEntity(IFormView entryView, String entryKey, int startIndex, int endIndex,
                                             IDataModel model, Map<String, Object> param) {
        // Stays empty only if the reflective call is skipped; the caller treats an empty result as
        // nothing to write.
        DynamicObject[] rows = new DynamicObject[0];
        // The flag is compared as the string "true", matching how it was copied from the custom
        // parameter.
        if ("true".equals(param.get(CUSTOM_PARAM_FETCH_DATA))) {
            // 通过分录表格控件取数
            EntryGrid grid = (EntryGrid) entryView.getControl(entryKey);
            // 调用内部方法
            try {
                if (model.getDataEntityType().getName().equals("hcdm_adjapprbill")) {
                    // For this entity, the grid method takes a start index and a row count, not an
                    // end index.
                    Method getEntryDataDbEntities = ReflectionUtils.findMethod(grid.getClass(), "getEntryDataDbEntities", int.class, int.class);
                    ReflectionUtils.makeAccessible(getEntryDataDbEntities);

                    // This entity's method takes a row count, so a page from 990 to 1980 is
                    // requested as start 990 with a count of 990.
                    int rowCount = endIndex - startIndex;
                    rows = (DynamicObject[]) getEntryDataDbEntities.invoke(grid, startIndex, rowCount);
                    log.info("entryKey is:{0},startIndex is:{1},endIndex is:{2}", entryKey, startIndex, endIndex);
                } else {
                    log.info("entryKey is:{0},startIndex is:{1},endIndex is:{2}", entryKey, startIndex, endIndex);
                    Method getEntryDataEntities = ReflectionUtils.findMethod(grid.getClass(), "getEntryDataEntities", int.class, int.class);
                    ReflectionUtils.makeAccessible(getEntryDataEntities);

                    // Here the grid method takes the end index directly, the same range the model
                    // path uses.
                    rows = (DynamicObject[]) getEntryDataEntities.invoke(grid, startIndex, endIndex);
                }
            } catch (Exception exc) {
                // A page that cannot be read fails the export rather than leaving a gap in the file.
                log.error("SWCExportEntryConfigPlugin.getEntryEntity error:{0}", exc);
                // Thrown on the worker thread, so it reaches call()'s catch block, which sets the
                // error flag for onProgress.
                throw new KDException(new ErrorCode("", ""), "Export exception, please check log analysis", exc);
            }

        } else {
            // 从数据模型中取
            rows = model.getEntryEntity(entryKey, startIndex, endIndex);
        }
        return rows;
    }

}

/*
 * Reads the uploaded import file from the attachment file service and feeds its rows to the
 * import. Rows before the fixed header offset are skipped and header rows are gathered into a
 * list. Each non-empty data row is tagged with its Excel row number and offered to the starter's
 * data queue. On the first data row the header list and the row total are published to the starter
 * and the progress handler, and blank rows and gaps in row numbers are counted as empty rows and
 * taken off that total. A full read sets the starter's reader-end flag. A failure writes the error
 * log and sets data-process-stop instead, and notifyWhenEnd runs in every case.
 */
package kd.swc.hsbp.formplugin.imports;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.olap.util.IntHolder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.export.entity.ImportConfig;

/**
 * <pre>
 * 解析导入文件的数据
 * kd.swc.hsbp.formplugin.imports.ExcelParser 
 * </pre>
 *
 *
 */
public class ExcelParser implements Callable {

    private static final Log log = LogFactory.getLog(ExcelParser.class);
    private EntryImportStarter entryImportStarter;

    public ExcelParser(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }

    @Override
    public Object call() throws Exception {
        EntryImportContext importContext = entryImportStarter.getImportContext();
        ImportConfig importConfig = importContext.getImportConfig();
        String url = importContext.getImportFileUrl();
        if (StringUtils.isBlank(url)) {
            throw new KDBizException("url not exist");
        }
        FileService service = FileServiceFactory.getAttachmentFileService();
        List<Map<Integer, String>> dataHead = Lists.newArrayListWithCapacity(importConfig.getHeadHeight());
        // Rows numbered up to and including headEndHeight are header rows, and every later row is
        // data.
        int headEndHeight = getEntryHeadEndHeight(importConfig.getHeadHeight());
        importContext.setHeadEndRowNum(headEndHeight);
        // The value -1 marks that no data row has been seen yet, so the first data row sets the
        // baseline for gap detection.
        IntHolder lastDataRowNumHolder = new IntHolder(-1);
        try (InputStream in = service.getInputStream(url)) {
            new ExcelReader().read(in, new SheetHandler() {
                public void handleRow(ParsedRow row) {
                    // 更前行不解析
                    if (row.getRowNum() < EntryImportContext.FIX_HEAD_HEIGHT - 1) {
                        return;
                    }
                    // 表头行
                    if (row.getRowNum() <= headEndHeight) {
                        dataHead.add(row.getData());
                    } else {
                        EntryProgressHandler processHandler = importContext.getProcessHandler();
                        // The starter's header is still null only on the first data row, so this
                        // block runs once. Rows are numbered from zero, so headEndHeight + 1 rows
                        // precede the data. For example, 110 rows with headEndHeight 4 give 105
                        // data rows.
                        if (entryImportStarter.getDataHead() == null) {
                            entryImportStarter.setDataHead(dataHead);
                            int actualTotalRow = getRowCount() - (headEndHeight + 1);
                            importContext.setTotalRows(actualTotalRow);
                            processHandler.setTotal(actualTotalRow);
                            // 表头解析完成后缓存进度
                            processHandler.cacheData();
                        }
                        if (lastDataRowNumHolder.value == -1) {
                            lastDataRowNumHolder.value = row.getRowNum();
                        }
                        // 空行处理
                        int rowStep = row.getRowNum() - lastDataRowNumHolder.value;
                        if (rowStep >= 2) {
                            processHandler.setEmptyRow(processHandler.getEmptyRow() + rowStep - 1);
                            processHandler.setTotal(processHandler.getTotal() - (rowStep - 1));
                            importContext.setEmptyRows(processHandler.getEmptyRow());
                        }
                        lastDataRowNumHolder.value = row.getRowNum();
                        try {
                            // An empty row the reader does deliver is not queued. It is counted as
                            // empty and removed from the total instead.
                            if (!row.isEmpty()) {
                                // Stores the sheet row number inside the row data, so that
                                // consumers of the queue can report which Excel row a result
                                // belongs to.
                                row.getData().put(EntryImportContext.EXCEL_ROW_NUMBER, String.valueOf(row.getRowNum()));
                                // Waits up to 300 seconds for space in the queue. A row that still
                                // cannot be queued stops the parse, and the import ends as failed.
                                if (!entryImportStarter.getDataQueues().offer(row.getData(), 300, TimeUnit.SECONDS)) {
                                    throw new KDBizException("import data queue is full");
                                }
                            } else {
                                processHandler.setEmptyRow(processHandler.getEmptyRow() + 1);
                                importContext.setEmptyRows(processHandler.getEmptyRow());
                                processHandler.setTotal(processHandler.getTotal() - 1);
                            }
                        } catch (InterruptedException e) {
                            log.error(e.getCause());
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
            // Written once more after the read, so that empty-row adjustments made after the last
            // snapshot reach the cache.
            importContext.getProcessHandler().cacheData();
            this.entryImportStarter.setExcelReaderEnd(true);
        } catch (Throwable ex) {
            log.error(ex);
            entryImportStarter.writeErrorLog(ex);
            this.entryImportStarter.setDataProcessStop(true);
        } finally {
            entryImportStarter.notifyWhenEnd();
        }
        return null;
    }

    /**
     * The header ends FIX_HEAD_HEIGHT - 1 rows after the configured head height, for example at
     * row FIX_HEAD_HEIGHT + 1 for a head height of 2.
     */
    private int getEntryHeadEndHeight(int entryHeight) {
        return entryHeight + EntryImportContext.FIX_HEAD_HEIGHT - 1;
    }

    public EntryImportStarter getEntryImportStarter() {
        return entryImportStarter;
    }

    public void setEntryImportStarter(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }

}

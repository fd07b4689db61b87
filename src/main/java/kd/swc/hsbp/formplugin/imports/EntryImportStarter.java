/*
 * Runs one entry import by submitting an ExcelParser and an EntryDataProcesser to a shared pool,
 * then blocking the caller until a two-count latch opens. Both tasks share this object: the
 * bounded row queue, the header rows and volatile flags for reader end and processing stop. After
 * the latch opens, end() raises the stop flag and writes an annotated copy of the source workbook
 * when errors or failed rows were recorded. It then fires afterImport on every registered service
 * with an empty row list.
 */
package kd.swc.hsbp.formplugin.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.util.FileNameUtils;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class EntryImportStarter {

    private EntryImportContext importContext;

    /**
     * Set by the processor in its finally block and by end(); the processor polls it between
     * drains. Volatile makes a write from one pool thread visible to the others.
     */
    private volatile boolean dataProcessStop = false;

    /**
     * The processor reads this to know when the queue can be drained for the last time.
     */
    private volatile boolean excelReaderEnd = false;

    private volatile List<Map<Integer, String>> dataHead;

    private List<Map<Integer, String>> dataRow;

    private LinkedBlockingQueue<Map<Integer, String>> dataQueues;

    /**
     * Static, so every starter submits to the same common import pool.
     */
    private static ThreadPool pool = SWCThreadPoolFactory.getCommonImportThreadpool();

    private CountDownLatch latch;

    public EntryImportStarter(EntryImportContext importContext) {
        this.importContext = importContext;
        // Holds at most 3000 rows, three batches of BATCH_SAVE_SIZE.
        dataQueues = new LinkedBlockingQueue<>(EntryImportContext.BATCH_SAVE_SIZE * 3);
        // start() needs two countDown calls to go on. EntryDataProcesser makes one in its finally
        // block, so the other must come from a second notifyWhenEnd call.
        latch = new CountDownLatch(2);
    }

    private static final Log LOGGER = LogFactory.getLog(EntryImportStarter.class);

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }

    public boolean isDataProcessStop() {
        return dataProcessStop;
    }

    public void setDataProcessStop(boolean dataProcessStop) {
        this.dataProcessStop = dataProcessStop;
    }

    public boolean isExcelReaderEnd() {
        return excelReaderEnd;
    }

    public void setExcelReaderEnd(boolean excelReaderEnd) {
        this.excelReaderEnd = excelReaderEnd;
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public void setDataHead(List<Map<Integer, String>> dataHead) {
        this.dataHead = dataHead;
    }

    public List<Map<Integer, String>> getDataRow() {
        return dataRow;
    }

    public void setDataRow(List<Map<Integer, String>> dataRow) {
        this.dataRow = dataRow;
    }

    public LinkedBlockingQueue<Map<Integer, String>> getDataQueues() {
        return dataQueues;
    }

    public void setDataQueues(LinkedBlockingQueue<Map<Integer, String>> dataQueues) {
        this.dataQueues = dataQueues;
    }

    /**
     * Blocks the calling thread for the whole import and returns only after end() has finished. An
     * exception thrown by an afterImport handler leaves through this method.
     */
    public void start() {
        //1.开始解析excel，解析完成后,结束
        pool.submit(new ExcelParser(this));
        //2.开始加载数据
        pool.submit(new EntryDataProcesser(this));
        // Waiting first means the error file and afterImport run only after both latch counts
        // arrive, or after the wait is interrupted.
        wait2End();
        end();
    }

    public void end() {
        dataProcessStop = true;
        writeLog();
        invokeAfterImport();
    }

    /**
     * Appends the formatted exception to the handler's error cache and writes the error file at
     * once. end() calls writeLog again, so with a cached error the file is built and uploaded on
     * each call. Anything thrown is logged and swallowed, so the caller's catch block cannot fail
     * here.
     */
    public void writeErrorLog(Throwable throwable) {
        try {
            getImportContext().getProcessHandler().getErrorLogCache().add(SWCStringUtils.formatException(throwable));
            writeLog();
        } catch (Throwable t) {
            LOGGER.error("ImportStart_writeErrorLOGGER.", t);
        }
    }


    /**
     * An interrupt is only logged, and start() then goes on to end() without waiting further.
     */
    private void wait2End() {
        try {
            latch.await();
        } catch (InterruptedException exp) {
            LOGGER.error("wait2End interrupted by something.", exp);
        }
    }

    public void notifyWhenEnd() {
        latch.countDown();
    }

    /**
     * Returns without writing unless the error cache holds an entry or the handler reports at
     * least one failed row.
     */
    private void writeLog() {
        EntryProgressHandler processHandler = importContext.getProcessHandler();
        boolean hasError = CollectionUtils.isNotEmpty(processHandler.getErrorLogCache());
        Map<Integer, List<String>> logCache = processHandler.getLogCache();
        int failedRow = processHandler.getFailedRow();
        List<String> errorLogCache = processHandler.getErrorLogCache();

        if (!hasError && failedRow == 0) {
            return;
        }

        FileService service = FileServiceFactory.getAttachmentFileService();
        String url = importContext.getImportFileUrl();
        OutputStream out = null;
        FileItem fileItem = null;
        FileInputStream fileInputStream = null;
        File tempFile = null;

        // Try-with-resources closes the input and the workbook. Any failure in this block, such as
        // no row at headEndRowNum, is caught below and only logged, so no file URL is cached.
        try (InputStream in = service.getInputStream(url); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            XSSFSheet sheet = workbook.getSheetAt(0);
            XSSFRow fieldRow = sheet.getRow(importContext.getHeadEndRowNum());
            ImportConfig importConfig = importContext.getImportConfig();
            int headEndRowNum = importContext.getHeadEndRowNum();
            // getLastCellNum is one past the last cell index, so the new column sits right after
            // the template's last column.
            short lastCellNum = fieldRow.getLastCellNum();
            CellStyle cellStyle = getWarnTextStyle(workbook);
            String errorColumnTitle = ResManager.loadKDString("错误信息", "DynamicEntryImportStartEdit_6", "swc-hsbp-formplugin", new Object[0]);
            Iterator<Row> rowIt = sheet.rowIterator();
            while (rowIt.hasNext()) {
                Row row = rowIt.next();
                Cell cell = row.createCell(lastCellNum);
                int rowNum = row.getRowNum();
                // Header rows below the title row get the grey bordered style; with headEndRowNum
                // 5, that is rows 4 and 5.
                if (rowNum > EntryImportContext.FIX_HEAD_HEIGHT && rowNum <= headEndRowNum) {
                    cell.setCellStyle(createBorderStyle(workbook));
                }
                if (rowNum == EntryImportContext.FIX_HEAD_HEIGHT) {
                    cell.setCellStyle(createBorderStyle(workbook));
                    cell.setCellValue(errorColumnTitle);
                    continue;
                }
                if (rowNum <= headEndRowNum) {
                    continue;
                }

                // Per-row messages are keyed by zero-based sheet row index. When a general error
                // is cached it replaces them, and the loop stops after the first data row, so that
                // text appears once, just under the header.
                List<String> logs = logCache.get(rowNum);
                if (hasError) {
                    logs = errorLogCache;
                }
                if (CollectionUtils.isNotEmpty(logs)) {
                    cell.setCellStyle(cellStyle);
                    cell.setCellValue(StringUtils.join(logs.toArray(), ";"));
                }
                if (!hasError) {
                    continue;
                }
                break;
            }
            // 错误信息
            if (headEndRowNum > EntryImportContext.FIX_HEAD_HEIGHT) {
                // The merge is made only when there is more than one header row; with the default
                // 3 the title cell stands alone.
                sheet.addMergedRegion(new CellRangeAddress(EntryImportContext.FIX_HEAD_HEIGHT, headEndRowNum, lastCellNum, lastCellNum));
            }
            tempFile = File.createTempFile(UUID.randomUUID().toString(), ".xlsx");
            out = new FileOutputStream(tempFile);
            out.flush();
            workbook.write(out);
            Calendar cal = Calendar.getInstance();
            String formatStr = ResManager.loadKDString("导入失败_{0}_{1}月{2}日.xlsx", "DynamicEntryImportStartEdit_18", "swc-hsbp-formplugin", new Object[0]);
            // Calendar.MONTH is zero-based, hence the +1: on 5 March the name gets month 3 and day
            // 5.
            String fileName = MessageFormat.format(formatStr, importConfig.getModelName(), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            RequestContext ctx = RequestContext.getOrCreate();

            // A fresh UUID in the path keeps repeated uploads with the same file name apart.
            String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), "hcdm", "import" + UUID.randomUUID().toString(), fileName);
            fileInputStream = new FileInputStream(tempFile);
            fileItem = new FileItem(FilenameUtils.getName(fileName), path, fileInputStream);
            String uploadFileUrl = service.upload(fileItem);
            processHandler.setAndCacheErrorLogFile(uploadFileUrl);
        } catch (Exception e) {
            LOGGER.error("错误日志文件生成失败，原因：", e);
        } finally {
            // Each close has its own try, so one failing close does not skip the others. A temp
            // file that cannot be deleted now is deleted when the JVM exits.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (fileItem != null) {
                    fileItem.close();
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            if (tempFile != null && !tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }

    }

    /**
     * Returns a new style on each call, used for the error column's header cells: thin borders,
     * solid 25% grey fill, centred both ways.
     */
    private XSSFCellStyle createBorderStyle(XSSFWorkbook workbook) {
        XSSFCellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * Red-font style, created once per writeLog and shared by every message cell.
     */
    private CellStyle getWarnTextStyle(XSSFWorkbook workbook) {
        XSSFFont font;
        font = workbook.createFont();
        font.setColor(IndexedColors.RED.getIndex());

        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFont(font);
        return cellStyle;
    }

    /**
     * Sends one afterImport event to each service in list order, with the header rows, no data
     * rows and the source file URL. It runs after writeLog, so an uploaded error file's URL is
     * already cached by then.
     */
    private void invokeAfterImport() {
        List<Map<Integer, String>> dataHead = this.getDataHead();
        ProgressHandler processHandler = this.getImportContext().getProcessHandler();
        List<IDataPort> importServices = this.getImportContext().getImportServices();
        //通知
        DataImportEvent event = new DataImportEvent(this, dataHead, Collections.emptyList());
        event.setProcessHandler(processHandler);
        event.setImportContext(this.getImportContext());
        event.setFilePath(this.getImportContext().getImportFileUrl());
        for (IDataPort plugin : importServices) {
            plugin.afterImport(event);
        }
    }


}

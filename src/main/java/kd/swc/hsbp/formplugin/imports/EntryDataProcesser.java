/*
 * Takes spreadsheet rows from the starter's shared bounded queue and passes them, with the header
 * rows, to every registered import service. In split mode it drains up to BATCH_SAVE_SIZE rows at
 * a time while reading goes on, then empties what is left once the starter reports that reading
 * has ended. Otherwise it waits for that end and sends all remaining rows in one call. Whichever
 * way it leaves, it raises the starter's stop flag and counts down the starter's latch so that
 * start() can continue.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;

public class EntryDataProcesser implements Callable {

    private static final Log log = LogFactory.getLog(EntryDataProcesser.class);
    private EntryImportStarter entryImportStarter;

    public EntryDataProcesser(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }

    /**
     * Always returns null. Failures reach the user only through the starter's error log.
     */
    @Override
    public Object call() throws Exception {

        EntryImportContext importContext = this.entryImportStarter.getImportContext();
        ImportConfig importConfig = importContext.getImportConfig();
        LinkedBlockingQueue<Map<Integer, String>> dataQueue = this.entryImportStarter.getDataQueues();
        boolean needSplitBatchImport = importConfig.isNeedSplitBatchImport();
        try {
            if (needSplitBatchImport) {

                List<Map<Integer, String>> billDataList;
                int currBatchSize;
                // Counts empty drains in a row. With a 500 ms sleep after each, 120 of them means
                // about 60 seconds without a row, after which the loop gives up; any batch resets
                // it to zero.
                int idleRunsNumber = 0;
                do {
                    if (entryImportStarter.isDataProcessStop()) {
                        return null;
                    }
                    billDataList = new ArrayList<>(EntryImportContext.BATCH_SAVE_SIZE);
                    // drainTo does not block. It moves at most 1000 already-queued rows and
                    // returns how many it moved, so 0 means nothing has arrived yet.
                    currBatchSize = dataQueue.drainTo(billDataList, EntryImportContext.BATCH_SAVE_SIZE);
                    if (currBatchSize == 0) {
                        if (++idleRunsNumber == 120) {
                            log.error("EntryDataProcesser has been interrupted,because idleRunsNumber ={}", 120);
                            return null;
                        }
                        try {
                            TimeUnit.MILLISECONDS.sleep(500);
                        } catch (InterruptedException exp) {
                            log.error("EntryDataProcesser has been interrupted.", exp);
                            // The rethrow lands in the outer catch, which records the interrupt in
                            // the error log before the finally block runs.
                            throw exp;
                        }
                    } else {
                        idleRunsNumber = 0;
                        handleAndStore(billDataList);
                    }
                } while (!this.entryImportStarter.isExcelReaderEnd());

                // 处理消息队列剩下的数据
                List<Map<Integer, String>> restDataList;
                int restBatchSize;
                // Rows can still be queued after the reader ends. They go out in batches of the
                // same size until a drain returns zero, e.g. 2500 leftover rows are sent as 1000,
                // 1000 and 500.
                while (true) {
                    restDataList = new ArrayList<>(EntryImportContext.BATCH_SAVE_SIZE);
                    restBatchSize = dataQueue.drainTo(restDataList, EntryImportContext.BATCH_SAVE_SIZE);
                    if (restBatchSize == 0) {
                        break;
                    }
                    handleAndStore(restDataList);
                }
                return null;
            } else {
                while (true) {
                    // 读取excel数据完成后，再将数据一次性读出来
                    if (this.entryImportStarter.isExcelReaderEnd()) {
                        // 处理消息队列剩下的业务数据
                        List<Map<Integer, String>> all = new ArrayList<>(EntryImportContext.BATCH_SAVE_SIZE);
                        // Without a limit drainTo moves every queued row, so the services get them
                        // all in one event. The list grows past its initial capacity of 1000 as
                        // needed.
                        dataQueue.drainTo(all);
                        if (!all.isEmpty()) {
                            handleAndStore(all);
                        }
                        return null;
                    } else if (this.entryImportStarter.isDataProcessStop()) {
                        // The parser failed and never ends the reading, so nothing more arrives.
                        return null;
                    } else {
                        try {
                            TimeUnit.MILLISECONDS.sleep(500);
                        } catch (InterruptedException exp) {
                            log.error("EntryDataProcesser has been interrupted.", exp);
                            throw exp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the services or the waits is logged and appended to the error log
            // file instead of being returned to the pool.
            log.error(e);
            this.entryImportStarter.writeErrorLog(e);
            return null;
        } finally {
            // Runs on every exit, including the early returns, so each call counts the latch down
            // exactly once.
            this.entryImportStarter.setDataProcessStop(true);
            this.entryImportStarter.notifyWhenEnd();
        }
    }

    /**
     * Builds one DataImportEvent per batch and calls dataImport on the services in list order; an
     * empty service list drops the batch. The header is read from the starter at call time.
     */
    private void handleAndStore(List<Map<Integer, String>> dataRow) {
        List<Map<Integer, String>> dataHead = this.entryImportStarter.getDataHead();
        ProgressHandler processHandler = this.entryImportStarter.getImportContext().getProcessHandler();
        List<IDataPort> importServices = this.entryImportStarter.getImportContext().getImportServices();
        //通知
        DataImportEvent event = new DataImportEvent(this, dataHead, dataRow);
        event.setProcessHandler(processHandler);
        event.setImportContext(this.entryImportStarter.getImportContext());
        for (IDataPort plugin : importServices) {
            plugin.dataImport(event);
        }
    }

    public EntryImportStarter getEntryImportStarter() {
        return entryImportStarter;
    }

    public void setEntryImportStarter(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }
}

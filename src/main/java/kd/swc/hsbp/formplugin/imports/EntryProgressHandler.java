/*
 * Tracks the row counts of one entry import and publishes them. Each snapshot is written as JSON
 * to the "hsbp" app cache under a key made of the account id and the task id, and the current
 * progress is fed back to the background task framework at the same time. fromTask reads that
 * snapshot back by task id. The context, the cache and the error log are marked with Jackson's
 * @JsonIgnore.
 */
package kd.swc.hsbp.formplugin.imports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCJSONUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 分录导入进度条处理类
 * kd.swc.hsbp.formplugin.imports.EntryProgressHandler 
 * </pre>
 *
 *
 */
public class EntryProgressHandler extends ProgressHandler implements Serializable {

    private static final long serialVersionUID = 5700387454613322118L;
    @JsonIgnore
    private EntryImportContext importContext;
    private int emptyRow;
    /**
     * Holds the handled count at the last cache write. The value -1 means nothing has been written
     * yet.
     */
    private int lastSavedProgress = -1;
    private String taskId;
    @JsonIgnore
    private IAppCache appCache;
    private static Log log = LogFactory.getLog(EntryProgressHandler.class);

    /**
     * Left without arguments for the JSON cast in fromTask, where no import context exists.
     */
    public EntryProgressHandler() {
    }

    public EntryProgressHandler(EntryImportContext importContext) {
        this.importContext = importContext;
        this.taskId = importContext.getTaskid();
        this.appCache = SWCAppCache.get("hsbp");
    }

    public int getEmptyRow() {
        return emptyRow;
    }

    public void setEmptyRow(int emptyRow) {
        this.emptyRow = emptyRow;
    }

    @JsonIgnore
    private List<String> errorLogCache = Lists.newArrayListWithCapacity(10);

    /**
     * The first call always writes a snapshot. Later calls write one only after at least 100 more
     * rows or when handled equals total. Example with total 200 and batches of 50: a write at 50,
     * none at 100 (step 50), a write at 150 (step 100) and a write at 200 (equals total).
     */
    @Override
    public void incrByProgress(int success, int failed) {
        successRow += success;
        failedRow += failed;
        handled += success + failed;
        if (lastSavedProgress == -1) {
            this.cacheData();
            lastSavedProgress = handled;
        } else {
            int step = handled - lastSavedProgress;
            if (step >= 100 || handled == total) {
                this.cacheData();
                lastSavedProgress = handled;
            }
        }
    }

    /**
     * If serialization throws, the error is logged, the null content is still put under the key
     * and progress is still fed back.
     */
    @Override
    public void cacheData() {
        String processContent = null;
        try {
            processContent = SWCJSONUtils.toString(this);
        } catch (IOException e) {
            log.error("json解析报错", e);
        }
        String key = EntryProgressHandler.getCacheKey(this.taskId);
        this.appCache.put(key, processContent);
        HRBackgroundTaskHelper.getInstance().feedbackProgress(this.taskId, this.getProgress(), "", null);
    }

    /**
     * The key includes the current account id, so fromTask finds a snapshot only from a request
     * under the same account.
     */
    private static String getCacheKey(String taskid) {
        return String.format("%s_entryimp_progressDataCache_%s", RequestContext.get().getAccountId(), taskid);
    }

    public List<String> getErrorLogCache() {
        return errorLogCache;
    }

    /**
     * Returns null when nothing is cached, when the cached text is blank, or when it cannot be
     * cast back.
     */
    public static EntryProgressHandler fromTask(String taskId) {
        EntryProgressHandler handler = null;
        ISWCAppCache appCache = SWCAppCache.get("hsbp");
        String key = EntryProgressHandler.getCacheKey(taskId);
        String cache = appCache.get(key, String.class);
        if (StringUtils.isNotBlank(cache)) {
            try {
                handler = SWCJSONUtils.cast(cache, EntryProgressHandler.class);
            } catch (IOException e) {
                log.error("json解析报错", e);
            }
        }
        return handler;
    }

    /**
     * Sets handled to total so progress reads complete. With an error, every row counts as failed.
     * Otherwise the rows that did not succeed count as failed, for example a total of 500 with 480
     * successes gives 20 failed rows.
     */
    public void endProgress(boolean withError) {
        if (withError && this.total == 0) {
            // A file that could not be read has no counted rows: it counts as one failed row.
            this.total = 1;
        }
        this.handled = this.total;
        if (withError) {
            this.failedRow = total;
        } else {
            this.failedRow = total - successRow;
        }
        this.cacheData();
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

}

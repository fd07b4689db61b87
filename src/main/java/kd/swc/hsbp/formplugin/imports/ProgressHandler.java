/*
 * Tracks an import run's row counts and publishes them as a JSON snapshot in the form view's page
 * cache under cacheKey, each write replacing the last. incrByProgress adds a batch's counts,
 * updateProgress overwrites them with totals, and setAndCacheErrorLogFile adds the error log path;
 * all three serialize the whole object. Per-row error messages and the view stay in memory only,
 * left out of the snapshot by JsonIgnore.
 */
package kd.swc.hsbp.formplugin.imports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCJSONUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 导入应用的进度管理
 *
 */

public class ProgressHandler implements Serializable {

    private static final long serialVersionUID = 5700387454613322008L;

    /**
     * 缓存处理过程
     */
    public static final String cacheKey = "progressDataCache";

    /**
     * 需要处理的记录数
     */
    protected int total;

    /**
     * 已经处理的记录数（包括成功、失败）
     */
    protected int handled;

    /**
     * 成功处理的记录数
     */
    protected int successRow;

    /**
     * 失败的记录数
     */
    protected int failedRow;

    /**
     * 错误日志文件
     */
    protected String errorLogFile;

    private static Log log = LogFactory.getLog(ProgressHandler.class);

    /**
     * 上下文
     */
    @JsonIgnore
    private IFormView processView;

    public ProgressHandler(int total, IFormView processView) {
        this.total = total;
        this.processView = processView;
    }

    /**
     * Leaves the counters at zero and processView null, and the caching methods read processView.
     */
    public ProgressHandler() {
    }

    @JsonIgnore
    private Map<Integer, List<String>> logCache = new HashMap<>(16);

    /**
     * Adds to the counters, e.g. handled 10 plus incrByProgress(3, 2) gives 15, then stores the
     * snapshot; if serialization fails the error is logged and null is stored under the key.
     */
    public void incrByProgress(int success, int failed) {
        this.successRow += success;
        this.failedRow += failed;
        this.handled += success + failed;

        String processContent = null;
        try {
            processContent = SWCJSONUtils.toString(this);
        } catch (IOException e) {
            log.error("json解析报错", e);
        }
        this.processView.getPageCache().put(cacheKey, processContent);
    }

    /**
     * Sets absolute values instead of adding, so callers pass running totals.
     */
    public void updateProgress(int success, int failed){
        this.successRow = success;
        this.failedRow = failed;
        this.handled = success+failed;
        cacheData();
    }

    protected void cacheData() {
        String processContent = null;
        try {
            processContent = SWCJSONUtils.toString(this);
        } catch (IOException e) {
            log.error("json解析报错", e);
        }
        this.processView.getPageCache().put(cacheKey, processContent);
    }

    /**
     * Holds message lists for at most 5001 rows. A new row arriving when 5000 are held gets a
     * generic failure text instead of msg. Rows after that are stored as keys with no list, and
     * their messages are dropped. Rows that already have a list get msg appended. Returns this for
     * chaining.
     */
    public ProgressHandler putRowError(Integer rowIndex, String msg){
        List<String> errors = this.logCache.get(rowIndex);
        if(errors == null && logCache.size() == 5000){
            msg = ResManager.loadKDString("导入失败，请检查行数据", "ProgressHandler_1", "swc-hsbp-formplugin", new Object[0]);
        }
        if(errors == null && logCache.size() <= 5000) {
            errors = this.logCache.computeIfAbsent(rowIndex, Lists::newArrayListWithCapacity);
        }
        if(errors == null){
            logCache.put(rowIndex, null);
        }
        if(errors != null){
            errors.add(msg);
        }
        return this;
    }

    @JsonIgnore
    public int getProgress(){
        if(total == 0){
            return 100;
        }
        return (handled*100)/total;
    }

    public int getTotal() {
        return total;
    }

    public int getHandled() {
        return handled;
    }

    public int getSuccessRow() {
        return successRow;
    }

    public int getFailedRow() {
        return failedRow;
    }

    public IFormView getProcessView() {
        return processView;
    }

    public Map<Integer, List<String>> getLogCache() {
        return logCache;
    }

    public String getErrorLogFile() {
        return this.errorLogFile;
    }

    /**
     * Caches only for a non-empty path; null or an empty string just updates the field.
     */
    public void setAndCacheErrorLogFile(String errorLogFile) {
        this.errorLogFile = errorLogFile;
        if (StringUtils.isNotEmpty(errorLogFile)){
            cacheData();
        }

    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setHandled(int handled) {
        this.handled = handled;
    }

    public void setSuccessRow(int successRow) {
        this.successRow = successRow;
    }

    public void setFailedRow(int failedRow) {
        this.failedRow = failedRow;
    }
}

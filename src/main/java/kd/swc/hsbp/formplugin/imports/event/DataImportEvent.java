/*
 * Event object that passes one import batch to listeners: the Excel header and data rows, each row
 * a map from column index to cell text. It also carries the import context, the ProgressHandler
 * for reporting counts, the count of effective data rows, the validation results and a file path.
 * Header and rows are fixed by the three-argument constructor and have no setters; the other
 * fields start empty and are filled through setters.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

@SuppressWarnings({"unchecked", "serial"})
public class DataImportEvent extends EventObject {

    private static final long serialVersionUID = 2401839285806324957L;
    
    private EntryImportContext importContext;
    /**
     * excel表头
     */
    private List<Map<Integer, String>> dataHead;
    /**
     * excel数据行
     */
    private List<Map<Integer, String>> dataRow;
    /**
     * 导入进度处理器
     */
    private ProgressHandler processHandler;
    /**
     * 有效数据行数
     */
    private int effectiveDataRow;
    /**
     * 校验结果
     */
    private ValidateResults validateResults;
    
    private String filePath;
    
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // Leaves dataHead and dataRow null; only the other constructor sets them.
    public DataImportEvent(Object source) {
        super(source);
    }

    public DataImportEvent(Object source, List<Map<Integer, String>> dataHead, List<Map<Integer, String>> dataRow) {
        super(source);
        this.dataHead = dataHead;
        this.dataRow = dataRow;
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public List<Map<Integer, String>> getDataRow() {
        return dataRow;
    }

    // Listeners report row counts through this handler, and its increment and update calls write a
    // snapshot into the page cache.
    public ProgressHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(ProgressHandler processHandler) {
        this.processHandler = processHandler;
    }

    public int getEffectiveDataRow() {
        return effectiveDataRow;
    }

    public void setEffectiveDataRow(int effectiveDataRow) {
        this.effectiveDataRow = effectiveDataRow;
    }

    public ValidateResults getValidateResults() {
        return validateResults;
    }

    /**
     * 导入数据和执行结果的上下文对象
     */
    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }

    public void setValidateResults(ValidateResults validateResults) {
        this.validateResults = validateResults;
    }
    
}

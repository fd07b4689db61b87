/*
 * Mutable settings for an entry import and its template. ListTemplateExporter reads the template
 * caption, warning text and field annotations from it. Defaults are partial import, 3000 rows as
 * the maximum, a header height of 0 and no batch splitting.
 */
package kd.swc.hsbp.business.export.entity;

import java.util.Map;

/**
 * 分录导入配置，由导入服务插件在 onGetImportConfig 中提供
 */
public class ImportConfig {

    /**
     * 默认的最大导入行数：不分批导入时，读完整个文件前数据全部留在容量为 3000 的队列中
     */
    public static final int DEFAULT_MAX_ROW_COUNT = 3000;

    /**
     * 模板数据对应的页面标识，用于错误文件命名
     */
    private String modelName;

    /**
     * 导入类型，默认局部导入
     */
    private ImportType importType = ImportType.Partial;

    /**
     * 模板文件名
     */
    private String templateFileName;

    /**
     * 模板标题，写在模板第一行
     */
    private String templateCaption;

    /**
     * 表头字段注解：字段标识 -> 注解内容，写为表头单元格的批注
     */
    private Map<String, String> fieldAnnotation;

    /**
     * 模板提示信息，写在模板第二行
     */
    private String templateWarningInfo;

    /**
     * 表头行数，小于等于0时按分录列的分组层级计算
     */
    private int headHeight;

    private int maxRowCount = DEFAULT_MAX_ROW_COUNT;

    /**
     * 是否分批导入；否则读完整个文件后一次交给导入服务
     */
    private boolean needSplitBatchImport;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    /**
     * ListTemplateExporter falls back to the entity's display name when this is empty.
     */
    public String getTemplateCaption() {
        return templateCaption;
    }

    public void setTemplateCaption(String templateCaption) {
        this.templateCaption = templateCaption;
    }

    public Map<String, String> getFieldAnnotation() {
        return fieldAnnotation;
    }

    /**
     * Keys have to match column keys (field identifiers) for the template to attach a comment.
     * Entries with empty text are skipped.
     */
    public void setFieldAnnotation(Map<String, String> fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    /**
     * May hold several lines separated by "\n". The template's warning row grows 16 points per
     * line.
     */
    public String getTemplateWarningInfo() {
        return templateWarningInfo;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public boolean isNeedSplitBatchImport() {
        return needSplitBatchImport;
    }

    /**
     * 导入类型
     */
    public enum ImportType {
        /**
         * 局部导入：模板不带数据，上传的文件至少要有一行数据
         */
        Partial,
        /**
         * 全量导入：模板预置分录当前的数据
         */
        Complete
    }
}

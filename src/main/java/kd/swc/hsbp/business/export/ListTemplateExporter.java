/*
 * Builds an entry import template on top of ListExporter. The super constructor writes the column
 * header from row FIX_HEAD_HEIGHT and fills columnKeys. This constructor then writes the caption
 * row, the warning row and the hidden field-key row above it, and finally marks the column
 * captions. Each of these steps reads columnKeys, so they can only run after the super constructor
 * has returned. The hidden key row maps each column back to its entry field when a template is
 * read.
 */
package kd.swc.hsbp.business.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.FieldProp;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 分录导入模板。sheet 的布局（行号从0开始）：
 * 第0行 模板标题；第1行 模板提示信息；第2行 字段标识（隐藏，按列对应分录字段）；
 * 第3行起 headHeight 行表头，最后一行是列标题，必录列以 * 开头；其后是数据行。
 */
public class ListTemplateExporter extends ListExporter {

    /**
     * 表头之前的固定行数
     */
    public static final int FIX_HEAD_HEIGHT = 3;

    private static final int CAPTION_ROW = 0;

    private static final int WARNING_ROW = 1;

    private static final int FIELD_KEY_ROW = 2;

    /**
     * Prefixed to the caption of required columns.
     */
    private static final String MUST_INPUT_MARK = "*";

    private final EntityType entityType;

    private final ImportConfig importConfig;

    /**
     * The sheet is named after the entity's display name, and a null entityType makes the super
     * constructor use "Sheet1". A null importConfig is replaced by a default instance, so the
     * writer methods read it without null checks.
     */
    public ListTemplateExporter(List<EntryColumnContainer> containers, EntityType entityType, ImportConfig importConfig) {
        super(entityType == null ? null : entityType.getDisplayName().toString(), containers, FIX_HEAD_HEIGHT);
        this.entityType = entityType;
        this.importConfig = importConfig == null ? new ImportConfig() : importConfig;
        writeCaptionRow();
        writeWarningRow();
        writeFieldKeyRow();
        markColumnCaptions();
    }

    private void writeCaptionRow() {
        String caption = importConfig.getTemplateCaption();
        // With no configured caption, the entity's display name is used. With neither, the row
        // stays blank.
        if (SWCStringUtils.isEmpty(caption) && entityType != null) {
            caption = entityType.getDisplayName().toString();
        }
        CellStyle style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        Font font = wb.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 14);
        style.setFont(font);
        // Row 0 is created here, after the header rows below it already exist.
        Row row = sheet.createRow(CAPTION_ROW);
        row.setHeightInPoints(24);
        writeMergedText(row, caption, style);
    }

    private void writeWarningRow() {
        String warningInfo = importConfig.getTemplateWarningInfo();
        CellStyle style = wb.createCellStyle();
        style.setWrapText(true);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        Font font = wb.createFont();
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        Row row = sheet.createRow(WARNING_ROW);
        if (SWCStringUtils.isNotEmpty(warningInfo)) {
            // Each line of warning text gets 16 points of height, so "a\nb\nc" gives 48 points.
            // split drops trailing empty strings, so text made only of newlines yields 0 parts,
            // and max raises that to one line. Empty warning text leaves the default row height.
            int lines = warningInfo.split("\n").length;
            row.setHeightInPoints(Math.max(lines, 1) * 16f);
        }
        writeMergedText(row, warningInfo, style);
    }

    private void writeFieldKeyRow() {
        Row row = sheet.createRow(FIELD_KEY_ROW);
        // One cell per column key, in column order, so a column's key sits directly above its
        // caption.
        for (int col = 0; col < columnKeys.size(); col++) {
            row.createCell(col).setCellValue(columnKeys.get(col));
        }
        // 字段标识只供导入时定位列，不展示给用户
        row.setZeroHeight(true);
    }

    /**
     * Writes the text into column 0 and merges it across every column when there are at least two.
     * A null text leaves a styled blank cell. With one column or none, no region is added.
     */
    private void writeMergedText(Row row, String text, CellStyle style) {
        Cell cell = row.createCell(0);
        cell.setCellStyle(style);
        if (text != null) {
            cell.setCellValue(text);
        }
        int lastCol = columnKeys.size() - 1;
        if (lastCol > 0) {
            sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, lastCol));
        }
    }

    /**
     * 必录列的标题加 * 并标红，有注解的列标题加批注
     */
    private void markColumnCaptions() {
        // Without header rows there is no caption row to mark.
        if (headHeight <= 0) {
            return;
        }
        // The last header row holds every column caption, and the super constructor created a cell
        // there for each column key.
        Row captionRow = sheet.getRow(headStartRow + headHeight - 1);
        Map<String, String> annotations = importConfig.getFieldAnnotation();
        // Created lazily: a single red-font style is shared by all required columns, and the
        // drawing patriarch is made only when some column has an annotation.
        CellStyle mustInputStyle = null;
        Drawing<?> drawing = null;
        CreationHelper helper = wb.getCreationHelper();
        for (int col = 0; col < columnKeys.size(); col++) {
            String key = columnKeys.get(col);
            Cell cell = captionRow.getCell(col);
            if (isMustInput(key)) {
                if (mustInputStyle == null) {
                    mustInputStyle = wb.createCellStyle();
                    // Copies the header's border, fill and alignment, then swaps in a bold red
                    // font.
                    mustInputStyle.cloneStyleFrom(headStyle);
                    Font font = wb.createFont();
                    font.setBold(true);
                    font.setColor(IndexedColors.RED.getIndex());
                    mustInputStyle.setFont(font);
                }
                // For example, a required column captioned "姓名" becomes "*姓名".
                cell.setCellValue(MUST_INPUT_MARK + cell.getStringCellValue());
                cell.setCellStyle(mustInputStyle);
            }
            String annotation = annotations == null ? null : annotations.get(key);
            if (SWCStringUtils.isNotEmpty(annotation)) {
                if (drawing == null) {
                    drawing = sheet.createDrawingPatriarch();
                }
                // The comment box is anchored at the caption cell and spans 3 columns and 4 rows.
                ClientAnchor anchor = helper.createClientAnchor();
                anchor.setCol1(col);
                anchor.setCol2(col + 3);
                anchor.setRow1(captionRow.getRowNum());
                anchor.setRow2(captionRow.getRowNum() + 4);
                Comment comment = drawing.createCellComment(anchor);
                comment.setString(helper.createRichTextString(annotation));
                cell.setCellComment(comment);
            }
        }
    }

    /**
     * A column counts as required only when the entity resolves its key to a FieldProp flagged
     * must-input. With no entity, no column is required.
     */
    private boolean isMustInput(String key) {
        if (entityType == null || key == null) {
            return false;
        }
        DynamicProperty property = entityType.getProperty(key);
        return property instanceof FieldProp && ((FieldProp) property).isMustInput();
    }
}

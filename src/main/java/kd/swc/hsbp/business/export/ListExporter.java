/*
 * Builds an .xlsx workbook with streaming POI from a tree of entry columns and uploads the result
 * to the attachment file service. The constructor works out the header height from the column
 * tree, creates that many header rows and writes the tree into them. While it writes, it records
 * each column key in left-to-right order. Callers then write data rows with writeLine and finish
 * with one flush call, which writes a temp file, uploads it and disposes the workbook. Subclasses
 * read columnKeys, headStartRow and headHeight, which are all set by the time the super
 * constructor returns.
 */
package kd.swc.hsbp.business.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.util.FileNameUtils;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 分录数据导出：按分录列树写多行表头，再逐行写数据，最后生成 xlsx 文件并上传到附件服务。
 * 表头里分组的标题横向合并到其下所有列；列的标题统一写在表头最后一行，
 * 所以表头最后一行总是完整的列标题行。
 */
public class ListExporter {

    /**
     * Used both as the suffix of the local temp file and as the extension appended to the upload
     * name.
     */
    private static final String XLSX = ".xlsx";

    private static final String DEFAULT_APP = "hsbp";

    /**
     * Lower and upper bounds, in characters, that getColumnWidth clamps a caption-based width to.
     */
    private static final int MIN_COLUMN_WIDTH = 12;

    private static final int MAX_COLUMN_WIDTH = 60;

    /**
     * SXSSF keeps only a window of recent rows in memory and writes older rows to its own temp
     * files, which flush removes with dispose().
     */
    protected final SXSSFWorkbook wb;

    protected final SXSSFSheet sheet;

    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    protected final List<EntryColumnContainer> containers;

    /**
     * 表头第一行的行号
     */
    protected final int headStartRow;

    /**
     * 表头行数
     */
    protected final int headHeight;

    /**
     * 列标识，按列顺序
     */
    protected final List<String> columnKeys = new ArrayList<>(16);

    protected final CellStyle headStyle;

    protected final CellStyle textStyle;

    public ListExporter(String sheetName, List<EntryColumnContainer> containers) {
        this(sheetName, containers, 0);
    }

    /**
     * headStartRow reserves rows above the header for subclasses; the public constructor passes 0.
     * An empty sheet name becomes "Sheet1", and createSafeSheetName then replaces characters Excel
     * forbids and shortens the name to Excel's limit. Both styles must exist before writeHead
     * runs, because it applies them to every header cell.
     */
    protected ListExporter(String sheetName, List<EntryColumnContainer> containers, int headStartRow) {
        this.wb = new SXSSFWorkbook();
        String safeName = WorkbookUtil.createSafeSheetName(SWCStringUtils.isEmpty(sheetName) ? "Sheet1" : sheetName);
        this.sheet = wb.createSheet(safeName);
        this.containers = containers == null ? new ArrayList<>(0) : containers;
        this.headStartRow = headStartRow;
        this.headHeight = SWCExportEntryHelper.calcSheetHeadHeight(this.containers);
        this.headStyle = createHeadStyle();
        this.textStyle = createTextStyle();
        writeHead();
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    /**
     * 写一行数据，values 的顺序与列顺序一致；调用方会复用 values，这里立即写入
     *
     * @param values 行数据，null 写为空单元格
     * @param rowIndex 行号（从0开始）
     */
    public void writeLine(List<Object> values, int rowIndex) {
        // Every non-null value is written as text through String.valueOf in the text style. The
        // loop runs to the larger of the value count and the column count, so a short row still
        // gets styled blank cells across the full width. With 3 columns and values [a, null],
        // cells 0 to 2 are created, cell 0 holds "a" and the other two stay empty. Data rows
        // belong after the header, from headStartRow + headHeight onward.
        Row row = sheet.createRow(rowIndex);
        int size = Math.max(values.size(), columnKeys.size());
        for (int i = 0; i < size; i++) {
            Cell cell = row.createCell(i);
            cell.setCellStyle(textStyle);
            Object value = i < values.size() ? values.get(i) : null;
            if (value != null) {
                cell.setCellValue(String.valueOf(value));
            }
        }
    }

    /**
     * 生成文件并上传到附件服务
     *
     * @param entityType 数据所属实体，文件按其应用归档
     * @param fileName 文件名，没有扩展名时补上 .xlsx
     * @return 附件服务中的文件地址
     */
    public String flush(MainEntityType entityType, String fileName) throws IOException {
        // Without a file name, the entity's display name is used. The suffix check ignores case,
        // so "Report.XLSX" is kept as is and "report" becomes "report.xlsx".
        String name = SWCStringUtils.isEmpty(fileName) ? entityType.getDisplayName().toString() : fileName;
        if (!name.toLowerCase().endsWith(XLSX)) {
            name = name + XLSX;
        }
        // The random prefix stops concurrent exports on one server from sharing a temp file.
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), XLSX);
        try {
            try (OutputStream out = new FileOutputStream(tempFile)) {
                wb.write(out);
            }
            RequestContext ctx = RequestContext.getOrCreate();
            String app = SWCStringUtils.isEmpty(entityType.getAppId()) ? DEFAULT_APP : entityType.getAppId();
            // The random UUID after the entity name gives each export its own storage path, even
            // when the same file name is exported again.
            String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), app,
                    entityType.getName() + UUID.randomUUID().toString(), name);
            FileService service = FileServiceFactory.getAttachmentFileService();
            try (InputStream in = new FileInputStream(tempFile)) {
                return service.upload(new FileItem(name, path, in));
            }
        } finally {
            // This runs even when writing or uploading fails. It releases the workbook's own temp
            // files and removes the local copy, and it falls back to deleteOnExit when immediate
            // deletion fails.
            wb.dispose();
            if (!tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
    }

    private void writeHead() {
        // An empty column tree has height 0, so the sheet gets no header rows and no column keys.
        if (headHeight <= 0) {
            return;
        }
        // All header rows are created first because the recursion writes group captions into upper
        // rows and column captions into the last row, in no row order.
        for (int i = 0; i < headHeight; i++) {
            sheet.createRow(headStartRow + i);
        }
        writeHead(containers, headStartRow, 0);
        // Fills the holes the recursion leaves with styled blank cells. In a two-row header with
        // [A, G{B,C}], the cell above A has no group and would otherwise stay bare.
        for (int i = 0; i < headHeight; i++) {
            Row row = sheet.getRow(headStartRow + i);
            for (int col = 0; col < columnKeys.size(); col++) {
                if (row.getCell(col) == null) {
                    row.createCell(col).setCellStyle(headStyle);
                }
            }
        }
        // A column's default style applies to cells that hold no explicit style, such as ones a
        // user later types in, so they are also text-formatted.
        for (int col = 0; col < columnKeys.size(); col++) {
            sheet.setDefaultColumnStyle(col, textStyle);
        }
    }

    /**
     * 从 startCol 列开始写一层，返回写完后的下一列
     */
    private int writeHead(List<EntryColumnContainer> items, int rowIndex, int startCol) {
        // Leaf columns always go into the last header row, however deep they sit. A group's
        // children are written one row lower from the same column, and the column returned minus
        // one is the group's last column. With height 2 and items [A, G{B,C}], A, B and C land in
        // row 1 at columns 0 to 2. G is written at row 0, column 1, merged across columns 1 to 2,
        // and the call returns 3.
        int col = startCol;
        int lastHeadRow = headStartRow + headHeight - 1;
        for (EntryColumnContainer item : items) {
            if (item.getType() == EntryColumnContainer.TYPE_GROUP) {
                List<EntryColumnContainer> child = item.getChild();
                // A group with no children takes no column and writes no caption.
                if (child == null || child.isEmpty()) {
                    continue;
                }
                int endCol = writeHead(child, rowIndex + 1, col) - 1;
                // This happens when every child is itself an empty group, so the group is dropped
                // as well.
                if (endCol < col) {
                    continue;
                }
                Cell cell = sheet.getRow(rowIndex).createCell(col);
                cell.setCellStyle(headStyle);
                cell.setCellValue(item.getCaption() == null ? item.getKey() : item.getCaption());
                // A group over a single column needs no merge, because the region would be one
                // cell.
                if (endCol > col) {
                    sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, col, endCol));
                }
                col = endCol + 1;
            } else {
                // Keys are added in the same order columns are placed, so a key's index in
                // columnKeys is its column index.
                columnKeys.add(item.getKey());
                Cell cell = sheet.getRow(lastHeadRow).createCell(col);
                cell.setCellStyle(headStyle);
                String caption = item.getCaption() == null ? item.getKey() : item.getCaption();
                cell.setCellValue(caption);
                // POI measures column width in 1/256 of a character.
                sheet.setColumnWidth(col, getColumnWidth(caption) * 256);
                col++;
            }
        }
        return col;
    }

    /**
     * Characters above 0xFF count as two, and 2 is added as padding before clamping. "姓名" gives 4
     * + 2 = 6, raised to 12. A 70-letter ASCII caption gives 72, cut to 60.
     */
    private int getColumnWidth(String caption) {
        int width = 0;
        for (char c : caption.toCharArray()) {
            // 全角字符按两个字符宽度计算
            width += c > 0xFF ? 2 : 1;
        }
        return Math.min(Math.max(width + 2, MIN_COLUMN_WIDTH), MAX_COLUMN_WIDTH);
    }

    private CellStyle createHeadStyle() {
        CellStyle style = wb.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        Font font = wb.createFont();
        font.setBold(true);
        style.setFont(font);
        return style;
    }

    private CellStyle createTextStyle() {
        CellStyle style = wb.createCellStyle();
        // 文本格式，保证数字、日期等按原样读回
        style.setDataFormat(wb.createDataFormat().getFormat("@"));
        return style;
    }
}

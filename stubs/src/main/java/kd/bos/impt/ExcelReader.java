// Stand-in for the host platform API: reads the first sheet of an Excel file row by row into a SheetHandler.
package kd.bos.impt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class ExcelReader {

    /**
     * Feeds the rows present in the first sheet (0-based row numbers, non-empty cells as text).
     * A handler that sets the interrupt flag stops the reading with a KDBizException of code "ValidFile".
     */
    public void read(InputStream in, SheetHandler handler) throws IOException {
        // a file that is not a workbook fails here with the spreadsheet library's own exception
        Workbook workbook = WorkbookFactory.create(in);
        try {
            if (workbook.getNumberOfSheets() == 0) {
                handler.setRowCount(0);
                return;
            }
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            handler.setRowCount(sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1);
            Iterator<Row> rows = sheet.rowIterator();
            while (rows.hasNext()) {
                Row row = rows.next();
                Map<Integer, String> data = new LinkedHashMap<>();
                for (Cell cell : row) {
                    String text = formatter.formatCellValue(cell, evaluator);
                    if (text != null && !text.trim().isEmpty()) {
                        data.put(cell.getColumnIndex(), text);
                    }
                }
                handler.handleRow(new SheetHandler.ParsedRow(row.getRowNum(), data));
                if (handler.isInterrupt()) {
                    throw new KDBizException(new ErrorCode("ValidFile", "Reading was interrupted at row %s."),
                            row.getRowNum());
                }
            }
        } finally {
            workbook.close();
        }
    }
}

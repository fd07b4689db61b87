package kd.swc.hsbp.formplugin.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.mvc.form.FormView;
import standin.FileStore;

/** Reads and writes the workbooks of the import tests. */
final class Sheets {

    private Sheets() {
    }

    /** The cells of the first sheet as text, row by row ("" for a missing cell or row). */
    static List<List<String>> read(File file) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // Opened read-only, so reading a downloaded file never writes to it.
        try (Workbook wb = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = wb.getSheetAt(0);
            // getLastRowNum is an index, so the bound is inclusive; a missing row adds an empty
            // list.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                List<String> cells = new ArrayList<>();
                Row row = sheet.getRow(r);
                // getLastCellNum is one past the last cell, so the bound is exclusive; an empty
                // row gives -1 and no cells.
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    // DataFormatter gives the text as Excel shows it, so numbers and dates are
                    // compared as strings.
                    cells.add(row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The last file the view downloaded. */
    static File lastDownloadFile(FormView view) {
        // The last url is the most recent download.
        List<String> urls = view.getDownloads();
        return FileStore.localFile(urls.get(urls.size() - 1));
    }

    /**
     * The cells of the most recent download, as read by read.
     */
    static List<List<String>> lastDownload(FormView view) throws Exception {
        return read(lastDownloadFile(view));
    }

    /** A copy of the workbook with the cells written into the row (the workbook itself is left as it is). */
    static File withRow(String workbook, File target, int row, String... cells) throws Exception {
        // Row indexes are zero-based, as in POI.
        return withRows(workbook, target, row, row, cells);
    }

    /** A copy of the workbook with the cells written into each row from first to last. */
    static File withRows(String workbook, File target, int first, int last, String... cells) throws Exception {
        // The source is read from a stream and the result goes to target only.
        try (InputStream in = new FileInputStream(workbook); Workbook wb = WorkbookFactory.create(in);
                OutputStream out = new FileOutputStream(target)) {
            for (int row = first; row <= last; row++) {
                // Each row from first to last gets the same cells, starting at column 0.
                Row r = wb.getSheetAt(0).createRow(row);
                for (int c = 0; c < cells.length; c++) {
                    r.createCell(c).setCellValue(cells[c]);
                }
            }
            wb.write(out);
        }
        return target;
    }
}

// Stand-in for the host platform API: receives the rows of a sheet from ExcelReader.
package kd.bos.impt;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SheetHandler {

    private int rowCount;
    private volatile boolean interrupt;

    public abstract void handleRow(ParsedRow row);

    /** Called before the first row with the sheet's row count (last row index + 1). */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /** Asks the reader to stop after the current row. */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    public static class ParsedRow {

        private final int rowNum;
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data == null ? new LinkedHashMap<>() : data;
        }

        /** The 0-based row number in the sheet. */
        public int getRowNum() {
            return rowNum;
        }

        /** The non-empty cells as text by 0-based column index (mutable). */
        public Map<Integer, String> getData() {
            return data;
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }
}

// Stand-in for the host platform API: base of the data models (the stand-in's is standin.DataModel).
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IBillModel {

    /** Appends count new rows to the entry and returns their indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[Math.max(count, 0)];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }
}

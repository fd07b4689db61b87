// Stand-in for the host platform API: client-side state of a view (selected rows of an entry grid).
package kd.bos.form;

public interface IClientViewProxy {

    EntryState getEntryState(String entryKey);

    /** The client state of one entry grid. */
    class EntryState {

        private final int[] selectedRows;

        public EntryState(int[] selectedRows) {
            this.selectedRows = selectedRows == null ? new int[0] : selectedRows;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}

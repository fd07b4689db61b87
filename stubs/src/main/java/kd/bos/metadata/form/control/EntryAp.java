// Stand-in for the host platform API: the design of an entry grid; its items are the column tree (columns and column groups).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.ContainerAp;

public class EntryAp extends ContainerAp<EntryAp> {

    public void setShowSelChexkbox(boolean show) {
        set("showSelChexkbox", show);
    }

    public void setMulti(boolean multi) {
        set("multi", multi);
    }

    public void setShowGridConfig(boolean show) {
        set("showGridConfig", show);
    }

    /** The client metadata: the columns (groups carry their columns as items). */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("columns", map.remove("items"));
        return map;
    }

    /** An EntryGrid whose items are the column editors, groups flattened. */
    @Override
    protected Control createRuntimeControl() {
        EntryGrid grid = new EntryGrid();
        grid.setEntryKey(key);
        addColumns(grid, this);
        return grid;
    }

    private static void addColumns(EntryGrid grid, ContainerAp<?> container) {
        for (ControlAp<?> item : container.getItems()) {
            if (item instanceof EntryFieldGroupAp) {
                addColumns(grid, (EntryFieldGroupAp) item);
            } else {
                Control column = item.buildRuntimeControl();
                if (column instanceof FieldEdit && ((FieldEdit) column).getEntryKey() == null) {
                    ((FieldEdit) column).setEntryKey(grid.getEntryKey());
                }
                grid.getItems().add(column);
            }
        }
    }
}

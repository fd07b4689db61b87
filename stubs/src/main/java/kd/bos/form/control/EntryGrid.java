// Stand-in for the host platform API: the grid of an entry; keeps its column controls, selected rows and column settings, and reads rows from the view's model.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.container.Container;
import standin.Store;

public class EntryGrid extends Container {

    private String entryKey;
    private boolean fireShowEvent;
    private int[] selectRows = new int[0];

    public String getEntryKey() {
        return entryKey == null ? key : entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setFireShowEvent(boolean fireShowEvent) {
        this.fireShowEvent = fireShowEvent;
    }

    /** Selects the rows (0-based); the first one gets the focus. */
    public void selectRows(int... rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
        List<Integer> list = new ArrayList<>();
        for (int row : selectRows) {
            list.add(row);
        }
        state.put("selected", list);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Sets a property (visible, enable, header, ...) of a column. */
    public void setColumnProperty(String fieldKey, String property, Object value) {
        @SuppressWarnings("unchecked")
        Map<String, Object> column = (Map<String, Object>) state.computeIfAbsent("column." + fieldKey,
                k -> new LinkedHashMap<String, Object>());
        column.put(property, value);
    }

    public void setColumnProperty(String fieldKey, String property, Object value, int row) {
        setColumnProperty(fieldKey + "#" + row, property, value);
    }

    /** The rows start (inclusive) to end (exclusive) of the entry in the view's model. */
    protected DynamicObject[] getEntryDataEntities(int start, int end) {
        return slice(modelRows(), start, end);
    }

    /** Count rows from start of the entry as last saved in the store; the model's rows when not saved. */
    protected DynamicObject[] getEntryDataDbEntities(int start, int count) {
        List<DynamicObject> rows = modelRows();
        DynamicObject data = view == null ? null : view.getModel().getDataEntity();
        if (data != null && Store.toLong(data.getPkValue()) != 0L) {
            DynamicObject saved = Store.get().load(data.getDataEntityType().getName(), data.getPkValue());
            if (saved != null) {
                rows = saved.getDynamicObjectCollection(getEntryKey());
            }
        }
        return slice(rows, start, start + count);
    }

    private List<DynamicObject> modelRows() {
        if (view == null) {
            return new ArrayList<>();
        }
        DynamicObjectCollection rows = view.getModel().getEntryEntity(getEntryKey());
        return rows == null ? new ArrayList<>() : rows;
    }

    private static DynamicObject[] slice(List<DynamicObject> rows, int start, int end) {
        int from = Math.max(0, start);
        int to = Math.min(rows.size(), end);
        if (from >= to) {
            return new DynamicObject[0];
        }
        return rows.subList(from, to).toArray(new DynamicObject[0]);
    }
}

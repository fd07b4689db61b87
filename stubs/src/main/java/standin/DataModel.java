// Stand-in host runtime: the data model of a view over one DynamicObject of the form's entity type; setValue fires propertyChanged.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;

public class DataModel extends AbstractFormDataModel {

    private final MainEntityType type;
    private final FormView view;
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;
    private boolean dataLoaded;
    private final Set<String> changedKeys = new LinkedHashSet<>();

    public DataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.dataEntity = new DynamicObject(type);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Stand-in runtime: replaces the data entity (a plug-in's createNewData or a loaded copy). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataLoaded = true;
    }

    @Override
    public Object getPKValue() {
        return dataEntity.getPkValue();
    }

    /** The entry key a field belongs to, or null for a head field. */
    private String entryOf(String key) {
        DynamicProperty prop = type.findProperty(key);
        if (prop == null) {
            throw new KDBizException("no field " + key + " in " + type.getName());
        }
        IDataEntityType parent = prop.getParent();
        return parent == null || parent == type ? null : parent.getName();
    }

    private DynamicObject rowOf(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (row < 0 || row >= rows.size()) {
            throw new KDBizException("row " + row + " out of range of " + entry + " (" + rows.size() + " rows)");
        }
        return rows.get(row);
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry != null) {
            DynamicObjectCollection rows = getEntryEntity(entry);
            return rows.isEmpty() ? null : rows.get(0).get(key);
        }
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return rowOf(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, entryOf(key) == null ? -1 : 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (initLevel > 0 || Objects.equals(old, now)) {
            return;
        }
        dataChanged = true;
        changedKeys.add(key);
        if (view != null) {
            ChangeData change = new ChangeData(entryOf(key) == null ? 0 : row, target, old, now);
            view.firePropertyChanged(new PropertyChangedArgs(this, type.findProperty(key), new ChangeData[]{change}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (!(type.getProperties().get(entryKey) instanceof EntryProp)) {
            throw new KDBizException("no entry " + entryKey + " in " + type.getName());
        }
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int from = Math.max(0, start);
        int to = Math.min(rows.size(), end);
        return from >= to ? new DynamicObject[0] : rows.subList(from, to).toArray(new DynamicObject[0]);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, getEntryRowCount(entryKey));
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int at = Math.max(0, Math.min(row, rows.size()));
        rows.add(at, new DynamicObject(rows.getDynamicObjectType()));
        renumber(rows);
        markChanged(entryKey);
        return at;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            renumber(rows);
            markChanged(entryKey);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            markChanged(entryKey);
        }
    }

    @Override
    public void moveEntryRowsUp(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        List<Integer> moved = new ArrayList<>();
        for (int row : sorted) {
            if (row > 0 && row < rows.size()) {
                rows.add(row - 1, rows.remove(row));
                moved.add(row);
            }
        }
        renumber(rows);
        markChanged(entryKey);
        if (!moved.isEmpty()) {
            followSelection(entryKey, moved.stream().mapToInt(Integer::intValue).toArray(), -1);
        }
    }

    @Override
    public void moveEntryRowsDown(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        List<Integer> moved = new ArrayList<>();
        for (int i = sorted.length - 1; i >= 0; i--) {
            int row = sorted[i];
            if (row >= 0 && row < rows.size() - 1) {
                rows.add(row + 1, rows.remove(row));
                moved.add(0, row);
            }
        }
        renumber(rows);
        markChanged(entryKey);
        if (!moved.isEmpty()) {
            followSelection(entryKey, moved.stream().mapToInt(Integer::intValue).toArray(), 1);
        }
    }

    /** The grid's selection follows the rows moved by one place. */
    private void followSelection(String entryKey, int[] moved, int step) {
        kd.bos.form.control.Control grid = view == null ? null : view.getControl(entryKey);
        if (grid instanceof kd.bos.form.control.EntryGrid) {
            int[] rows = moved.clone();
            for (int i = 0; i < rows.length; i++) {
                rows[i] += step;
            }
            ((kd.bos.form.control.EntryGrid) grid).selectRows(rows);
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        int seq = 1;
        for (DynamicObject row : rows) {
            if (row.getDataEntityType().getProperties().containsKey("seq")) {
                row.getValues().put("seq", seq);
            }
            seq++;
        }
    }

    private void markChanged(String key) {
        if (initLevel == 0) {
            dataChanged = true;
            changedKeys.add(key);
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedKeys.clear();
            clearFlags(dataEntity);
        }
    }

    /** Clears the biz-changed flags of an object and of its rows. */
    private static void clearFlags(DynamicObject obj) {
        obj.getDataEntityState().setBizChanged(false);
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    clearFlags(row);
                }
            }
        }
    }

    /** Whether a changed field still carries its biz-changed flag (on the head, or on a row of its entry). */
    private boolean flagged(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.getDataEntityState().isBizChanged(key);
        }
        if (!(type.getProperties().get(entry) instanceof EntryProp)) {
            return true;
        }
        for (DynamicObject row : getEntryEntity(entry)) {
            if (row.getDataEntityState().isBizChanged(key)) {
                return true;
            }
        }
        return false;
    }

    /** The captions of the changed fields whose biz-changed flag is still set, and of entries with added, removed or moved rows; empty when nothing changed. */
    @Override
    public String getChangeDesc() {
        if (!dataChanged) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (String key : changedKeys) {
            DynamicProperty prop = type.findProperty(key);
            if (prop != null && !(prop instanceof EntryProp) && !flagged(key)) {
                continue;
            }
            names.add(prop == null || prop.getDisplayName() == null ? key : prop.getDisplayName().toString());
        }
        return String.join(", ", names);
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        dataLoaded = true;
        setDataChanged(false);
    }

    /** Loads the stored row of the entity by primary key; a KDBizException when there is none. */
    @Override
    public void load(Object pkId) {
        DynamicObject row = Store.get().load(type.getName(), pkId);
        if (row == null) {
            throw new KDBizException("no " + type.getName() + " with id " + pkId);
        }
        if (row.getDataEntityType() != type) {
            DynamicObject typed = new DynamicObject(type);
            typed.getValues().putAll(row.getValues());
            row = typed;
        }
        dataEntity = row;
        dataLoaded = true;
        setDataChanged(false);
    }
}

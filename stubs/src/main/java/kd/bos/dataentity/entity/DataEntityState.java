// Stand-in for the host platform API: change flags of a DynamicObject (data changed, biz changed per property).
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final Set<String> bizChanged = new HashSet<>();
    private final DynamicObject owner;
    private boolean fromDatabase;

    public DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        setBizChanged(owner.getDataEntityType().getProperties().get(ordinal).getName(), changed);
    }

    public void setBizChanged(boolean changed) {
        if (!changed) {
            bizChanged.clear();
        }
    }

    public void setBizChanged(String propName, boolean changed) {
        if (changed) {
            bizChanged.add(propName);
        } else {
            bizChanged.remove(propName);
        }
    }

    public boolean isBizChanged(String propName) {
        return bizChanged.contains(propName);
    }

    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}

/*
 * Holds the column tree of one entry grid: the entry key and its top-level nodes in grid order,
 * with each node carrying its own children.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The column tree of one entry grid, in grid order.
 */
public class EntryColumnWrapper implements Serializable {

    private static final long serialVersionUID = 2284960245331985123L;

    private String entryKey;

    private List<EntryColumnContainer> containers = new ArrayList<>(10);

    public EntryColumnWrapper() {
    }

    public EntryColumnWrapper(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }

    public void setContainers(List<EntryColumnContainer> containers) {
        // Null becomes a new empty list, so getContainers never returns null.
        this.containers = containers == null ? new ArrayList<>(10) : containers;
    }

    @Override
    public String toString() {
        // The containers print with their children, so this shows the whole tree.
        return "EntryColumnWrapper{entryKey='" + entryKey + "', containers=" + containers + '}';
    }
}

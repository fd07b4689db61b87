/*
 * Models one node of an entry grid's column tree: a column (TYPE_COLUMN, 1) or a group
 * (TYPE_GROUP, 2) whose child list holds the nodes beneath it. Because the class is Serializable,
 * a whole tree, child lists included, can be serialized from its root.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the column tree of an entry grid: a column (type 1) or a column group (type 2)
 * whose children are the columns and groups under it.
 */
public class EntryColumnContainer implements Serializable {

    private static final long serialVersionUID = -3516215512434086631L;

    /**
     * 普通列
     */
    public static final int TYPE_COLUMN = 1;

    /**
     * 分组容器
     */
    public static final int TYPE_GROUP = 2;

    private String key;

    private String caption;

    /**
     * New nodes default to a plain column, and the no-argument constructor keeps that default.
     */
    private int type = TYPE_COLUMN;

    /**
     * Starts as an empty list so children can be added at once, while setChild stores whatever it
     * is given, null included.
     */
    private List<EntryColumnContainer> child = new ArrayList<>(10);

    public EntryColumnContainer() {
    }

    /**
     * The type is taken as given, with no check that it is 1 or 2.
     */
    public EntryColumnContainer(String key, String caption, int type) {
        this.key = key;
        this.caption = caption;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<EntryColumnContainer> getChild() {
        return child;
    }

    public void setChild(List<EntryColumnContainer> child) {
        this.child = child;
    }

    @Override
    public String toString() {
        // Includes the child list, so printing a node prints its whole subtree.
        return "EntryColumnContainer{key='" + key + "', caption='" + caption + "', type=" + type + ", child=" + child + '}';
    }
}

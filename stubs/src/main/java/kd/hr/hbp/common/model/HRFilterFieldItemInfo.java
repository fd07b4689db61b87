// Stand-in for the HR base platform: one mapping from a tree field to the list field it filters.
package kd.hr.hbp.common.model;

import java.io.Serializable;

public class HRFilterFieldItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String treeField;
    private final String listField;

    public HRFilterFieldItemInfo(String treeField, String listField) {
        this.treeField = treeField;
        this.listField = listField;
    }

    public String getListField() {
        return listField;
    }
}

/*
 * Describes one node of a report display scheme's field tree. It holds the node data (id and name)
 * and the column defaults (display name, width, alignment, alias, type, secondary header, and
 * whether the column shows by default) that seed the scheme's column entry. The children list
 * makes it a tree, and hasChild tells a node with children apart from a leaf. Plain getters and
 * setters carry the values, without checks.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One column (or column group) offered by a report display scheme: the data of a node of the
 * field tree and the default settings copied into the scheme's column entry.
 */
public class RptDisplayColumnEntity implements Serializable {

    private static final long serialVersionUID = -6043517386250134583L;

    /**
     * 节点标识，全树唯一
     */
    private String fieldValue;

    /**
     * 节点名称
     */
    private String fieldName;

    private String displayName;

    /**
     * Integer rather than int, so an unset width stays null and can be told apart from 0.
     */
    private Integer columnWidth;

    private String alignment;

    private String fieldAlias;

    private String fieldType;

    private String secondaryHeader;

    /**
     * 是否默认显示列
     */
    private boolean isDefault;

    /**
     * Null and an empty list both count as a leaf in hasChild.
     */
    private List<RptDisplayColumnEntity> children;

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(Integer columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getSecondaryHeader() {
        return secondaryHeader;
    }

    public void setSecondaryHeader(String secondaryHeader) {
        this.secondaryHeader = secondaryHeader;
    }

    /**
     * Named getIsDefault rather than isDefault, so bean tools pair it with setIsDefault under the
     * property name isDefault.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public List<RptDisplayColumnEntity> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplayColumnEntity> children) {
        this.children = children;
    }

    /**
     * True only for a non-null, non-empty list, which spares callers a separate null check.
     */
    public boolean hasChild() {
        return children != null && !children.isEmpty();
    }

    @Override
    public String toString() {
        // Leaves out the children, so printing a group shows only the node itself, unlike
        // EntryColumnContainer.
        return "RptDisplayColumnEntity{fieldValue='" + fieldValue + "', fieldName='" + fieldName
                + "', displayName='" + displayName + "', columnWidth=" + columnWidth + ", alignment='" + alignment
                + "', fieldAlias='" + fieldAlias + "', fieldType='" + fieldType + "', secondaryHeader='"
                + secondaryHeader + "', isDefault=" + isDefault + '}';
    }
}

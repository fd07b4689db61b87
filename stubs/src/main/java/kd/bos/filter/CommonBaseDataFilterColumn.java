// Stand-in for the host platform API: a base-data (F7) column of a list's filter bar.
package kd.bos.filter;

public class CommonBaseDataFilterColumn {

    private String fieldName;
    private FilterField filterField;

    public CommonBaseDataFilterColumn() {
    }

    public CommonBaseDataFilterColumn(String fieldName, FilterField filterField) {
        this.fieldName = fieldName;
        this.filterField = filterField;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FilterField getFilterField() {
        return filterField;
    }
}

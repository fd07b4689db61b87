// Stand-in for the host platform API: a list column bound to a field of the listed entity.
package kd.bos.list;

public class ListColumn implements IListColumn {

    private String listFieldKey;
    private String caption;

    public ListColumn() {
    }

    public ListColumn(String listFieldKey, String caption) {
        this.listFieldKey = listFieldKey;
        this.caption = caption;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public String getCaption() {
        return caption == null ? listFieldKey : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}

// Stand-in for the host platform API: one column of a user's saved grid configuration.
package kd.bos.entity.operate;

public class GridConfigurationRow {

    private String fieldKey;
    private boolean hide;
    private int seq;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}

// Stand-in for the host platform API: a text field with its length bounds (host spelling getMaxLenth).
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private int maxLenth = 255;
    private int minLenth;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    public int getMinLenth() {
        return minLenth;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}

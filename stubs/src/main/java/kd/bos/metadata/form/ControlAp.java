// Stand-in for the host platform API: the design of a control (id, key, name, style settings); creates the client metadata map and the runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractMetadata;

public class ControlAp<T extends ControlAp<?>> extends AbstractMetadata {

    protected String parentId;
    /** Style and layout settings, in the order they were set; they go into createControl(). */
    protected final Map<String, Object> settings = new LinkedHashMap<>();

    @Override
    public String getId() {
        return id == null ? key : id;
    }

    public Object getSetting(String name) {
        return settings.get(name);
    }

    protected void set(String name, Object value) {
        if (value == null) {
            settings.remove(name);
        } else {
            settings.put(name, value);
        }
    }

    public void setFontSize(int fontSize) {
        set("fs", fontSize);
    }

    public void setFontWeight(String fontWeight) {
        set("fw", fontWeight);
    }

    public void setBackColor(String backColor) {
        set("bc", backColor);
    }

    public void setWidth(LocaleString width) {
        set("w", width == null ? null : width.getLocaleValue());
    }

    public void setHeight(LocaleString height) {
        set("h", height == null ? null : height.getLocaleValue());
    }

    public void setGrow(int grow) {
        set("grow", grow);
    }

    public void setShrink(int shrink) {
        set("shrink", shrink);
    }

    public void setMarginTop(String margin) {
        set("mt", margin);
    }

    public void setMarginRight(String margin) {
        set("mr", margin);
    }

    public void setMarginBottom(String margin) {
        set("mb", margin);
    }

    public void setMarginLeft(String margin) {
        set("ml", margin);
    }

    public void setPaddingTop(String padding) {
        set("pt", padding);
    }

    public void setPaddingBottom(String padding) {
        set("pb", padding);
    }

    public void setVisible(String visible) {
        set("vi", visible);
    }

    public void setCustomeStyles(String customeStyles) {
        set("customeStyles", customeStyles);
    }

    /** The control's type name in the client metadata. */
    protected String getType() {
        String type = getClass().getSimpleName();
        return type.endsWith("Ap") ? type.substring(0, type.length() - 2) : type;
    }

    /** The client metadata of this control: id, key, type, name and the settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getId());
        map.put("key", key);
        map.put("type", getType());
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        map.putAll(settings);
        return map;
    }

    /** A runtime control of this design, with its key. */
    public Control buildRuntimeControl() {
        Control control = createRuntimeControl();
        control.setKey(key);
        return control;
    }

    protected Control createRuntimeControl() {
        return new Control();
    }
}

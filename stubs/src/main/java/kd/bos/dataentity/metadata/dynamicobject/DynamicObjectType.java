// Stand-in for the host platform API: the type of a DynamicObject, its name and properties.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private LocaleString displayName;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public void addProperty(DynamicProperty prop) {
        properties.remove(properties.get(prop.getName()));
        prop.setParent(this);
        properties.add(prop);
    }

    public void registerProperty(DynamicProperty prop) {
        addProperty(prop);
    }

    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (Object p : properties) {
            copy.addProperty((DynamicProperty) ((DynamicProperty) p).clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for the host platform API: the main entity type of a form, with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private String mainOrg;
    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** This type and its entry types, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (Object p : getProperties()) {
            if (p instanceof EntryProp) {
                all.put(((EntryProp) p).getName(), (EntityType) ((EntryProp) p).getDynamicCollectionItemPropertyType());
            }
        }
        return all;
    }

    /** A property of the head or of any entry. */
    public DynamicProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            DynamicProperty prop = type == this ? super.getProperty(name) : type.getProperty(name);
            if (prop != null) {
                return prop;
            }
        }
        return null;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return findProperty(name);
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

// Stand-in for the host platform API: a property of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    IDataEntityType getParent();

    /** The Java type of the property's values. */
    Class<?> getPropertyType();

    /** The index of the property in its entity type. */
    int getOrdinal();
}

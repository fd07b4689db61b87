// Stand-in for the host platform API: the runtime entity type of an entity, built from its form metadata.
package kd.bos.entity;

import standin.Meta;
import standin.Store;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    /** The entity type of the form id; an entity without metadata gets an open type. */
    public static MainEntityType getDataEntityType(String entityName) {
        return (MainEntityType) Store.typeOf(entityName);
    }

    public static MainEntityType getDataEntityTypeById(String entityId) {
        return Meta.get(entityId).getEntityType();
    }
}

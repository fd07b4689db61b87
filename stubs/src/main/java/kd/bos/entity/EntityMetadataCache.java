// Stand-in for the host platform API: the runtime entity type of an entity, built from its form metadata.
package kd.bos.entity;

import standin.Meta;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    /** The entity type of the form id; a KDBizException when no metadata has that id. */
    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.get(entityName).getEntityType();
    }

    public static MainEntityType getDataEntityTypeById(String entityId) {
        return Meta.get(entityId).getEntityType();
    }
}

// Stand-in for the platform's entity metadata cache: the shared type of an entity, its properties learnt from its data.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return (MainEntityType) DynamicObjectType.of(entityName);
    }
}

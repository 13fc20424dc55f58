// Stand-in for the platform's entry property: a collection of rows of the entry's own row type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final String ownerKey;

    public EntryProp(String name, DynamicObjectType owner) {
        super(name, DynamicObjectCollection.class);
        this.ownerKey = owner.getKey();
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return DynamicObjectType.resolve(ownerKey).entryType(getName());
    }
}

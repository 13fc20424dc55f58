// Stand-in for the platform's multi-select reference collection: rows each hold one reference in "fbasedataid".
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType type, DynamicObject parent) {
        super(type, parent);
    }

    @Override
    protected DynamicObjectCollection newEmpty() {
        return new MulBasedataDynamicObjectCollection();
    }
}

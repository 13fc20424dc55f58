// Stand-in for the platform's row collection (entries, query results): a list of data objects of one row type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private String typeKey;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, DynamicObject parent) {
        this.typeKey = type == null ? null : type.getKey();
        this.parent = parent;
    }

    /** The row type; for a collection made without one, the type of its first row. */
    public DynamicObjectType getDynamicObjectType() {
        if (typeKey != null) {
            return DynamicObjectType.resolve(typeKey);
        }
        for (DynamicObject row : this) {
            if (row != null) {
                return row.getDynamicObjectType();
            }
        }
        return null;
    }

    /** Appends and returns a new row of the collection's row type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        row.setParent(parent);
        add(row);
        return row;
    }

    DynamicObjectCollection copy(IdentityHashMap<Object, Object> seen) {
        DynamicObjectCollection c = newEmpty();
        c.typeKey = typeKey;
        seen.put(this, c);
        for (DynamicObject row : this) {
            c.add(row == null ? null : row.copy(seen));
        }
        return c;
    }

    protected DynamicObjectCollection newEmpty() {
        return new DynamicObjectCollection();
    }
}

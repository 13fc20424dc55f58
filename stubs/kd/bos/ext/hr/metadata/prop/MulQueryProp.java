// Stand-in for the platform's multi-select query field property: a property holding a multi-select collection.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulQueryProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
}

// Stand-in for the platform's multi-language text property (its value is an OrmLocaleValue).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public MuliLangTextProp(String name) {
        super(name, OrmLocaleValue.class);
    }
}

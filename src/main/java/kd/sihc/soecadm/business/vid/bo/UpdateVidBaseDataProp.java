/*
 * Describes a base-data field on the head object. It reads the field's single value and replaces
 * it with an empty object of the same base entity that holds only the new id.
 */
package kd.sihc.soecadm.business.vid.bo;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;

/**
 * 更新主记录的基础资料类型
 */
public class UpdateVidBaseDataProp extends UpdateVidProperty{


    public UpdateVidBaseDataProp(String propertyName) {
        super(propertyName);
    }

    @Override
    public List<Object> getValueInList(DynamicObject dynamicObject) {
        // The list has one element, which may be null when the field is empty; the service skips
        // null values.
        return Collections.singletonList(dynamicObject.get(this.getPropertyName()));
    }

    @Override
    public void setValue(DynamicObject dynamicObject,Object oldValue,Object newValue) {
        // The old value is ignored because a head field holds a single reference that can be
        // overwritten directly.
        BasedataProp basedataProp = (BasedataProp) dynamicObject.getDynamicObjectType().getProperty(propertyName);
        // For example, a new value of Long 123 yields an empty object of the field's base entity
        // with id 123. A value that is neither a Long nor a data object yields id 0.
        dynamicObject.set(this.getPropertyName(), genEmptyDO(basedataProp.getBaseEntityId(), getLong(newValue)));
    }

}

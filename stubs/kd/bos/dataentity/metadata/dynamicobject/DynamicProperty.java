// Stand-in for the platform's plain property of a data object; its type follows the values set.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private Class<?> propertyType;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The object's value; a boolean property never read as set gives false, as the platform's default. */
    @Override
    public Object getValue(Object dataEntity) {
        Object v = ((DynamicObject) dataEntity).get(name);
        if (v == null && propertyType == Boolean.class) {
            return Boolean.FALSE;
        }
        return v;
    }

    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}

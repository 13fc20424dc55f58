/*
 * Serializable base for a descriptor that names one base-data field. Subclasses define how to read
 * all of the field's values from an object and how to replace one of them. Shared helpers build a
 * reference object that carries only an id and convert values to long ids.
 */
package kd.sihc.soecadm.business.vid.bo;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 更新Vid 基础类
 */
public abstract class UpdateVidProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This field is protected so that subclasses can read it directly when looking up property
     * metadata.
     */
    protected String propertyName;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public UpdateVidProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return "UpdateVidProperty{" +
                "propertyName='" + propertyName + '\'' +
                '}';
    }

    /**
     * 返回当前字段在这个数据包中所有的对象
     *
     * @param dynamicObject 对象
     * @return 所有的对象
     */
    public abstract List<Object> getValueInList(DynamicObject dynamicObject);

    /**
     * 设置值
     *
     * @param dynamicObject 动态对象
     */
    public abstract void setValue(DynamicObject dynamicObject,Object oldValue,Object newValue);


    /**
     * Creates a blank object of the given entity and sets only its id, which is enough to stand as
     * a base-data reference.
     */
    protected DynamicObject genEmptyDO(String entityNumber, Object pk) {
        DynamicObject dynamicObject =
                HRBaseServiceHelper.create(entityNumber).generateEmptyDynamicObject();
        dynamicObject.set("id", pk);
        return dynamicObject;
    }

    /**
     * A data object gives its "id" and a Long gives itself; anything else, including null or an
     * Integer such as 5, gives 0.
     */
    protected Long getLong(Object obj){
        if(obj instanceof DynamicObject){
            DynamicObject subDy = (DynamicObject)obj;
            return subDy.getLong("id");
        }
        if(obj instanceof  Long){
            return (Long)obj;
        }
        return 0L;
    }

}

/*
 * Describes a base-data field inside the entry collection named by entryProp. It reads the field's
 * distinct values across all rows, and on update it rewrites only the rows that reference the old
 * record. Each matching row gets an empty object of the field's base entity that carries only the
 * new id.
 */
package kd.sihc.soecadm.business.vid.bo;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * 更新分录的基础资料
 */
public class UpdateVidEntryBDProp extends UpdateVidProperty {

    /**
     * Name of the entry collection on the parent object that holds the field.
     */
    private String entryProp;

    public String getEntryProp() {
        return entryProp;
    }

    public void setEntryProp(String entryProp) {
        this.entryProp = entryProp;
    }

    public UpdateVidEntryBDProp(String propertyName, String entryProp) {
        super(propertyName);
        this.entryProp = entryProp;
    }

    @Override
    public String toString() {
        // Shows the field as "entry.field" so that log lines identify which entry it belongs to.
        return "UpdateVidEntryBDProp{" +
                "propertyName='" + this.getEntryProp() + "." + this.getPropertyName() + '\'' +
                '}';
    }

    @Override
    public List<Object> getValueInList(DynamicObject dynamicObject) {
        DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection(entryProp);
        // Equal values are dropped, so a record referenced by several rows is passed to the
        // service once.
        return entry.stream().map(row -> row.get(this.getPropertyName())).distinct().collect(Collectors.toList());
    }


    @Override
    public void setValue(DynamicObject dynamicObject, Object oldValue, Object newValue) {
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryProp);
        dynamicObjectCollection.stream()
                .filter(dy -> dy.getLong(PropUtils.getIdDot(this.getPropertyName())) == getLong(oldValue))
                .forEach(dy -> {
                    // The metadata comes from the first row's type, which every row of the
                    // collection shares. This runs only for a matching row, so the collection is
                    // never empty here.
                    BasedataProp basedataProp = (BasedataProp) dynamicObjectCollection.get(0).getDynamicObjectType().getProperty(propertyName);
                    dy.set(getPropertyName(), genEmptyDO(basedataProp.getBaseEntityId(), getLong(newValue)));
                });
    }


}

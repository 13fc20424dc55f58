/*
 * Contract for redirecting base-data references on a batch of data objects to the record that the
 * referenced data's sourcevid value points at. The default helpers list the names of base-data
 * fields on a type, including fields held in entry collections.
 */
package kd.sihc.soecadm.business.vid;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.sihc.soecadm.business.vid.bo.UpdateVidProperty;

/**
 * 更新Vid的Service
 *
 */
public interface UpdateVidService {

    /**
     * 获取Service
     *
     * @return UpdateVidService
     */
    static UpdateVidService getInstance() {
        // A new implementation is created on every call, with no shared instance.
        return new UpdateVidServiceImpl();
    }


    /**
     * 将基础资料字段替换为其sourcevid对应的数据
     *
     * @param updateVidProperties 更新的属性
     * @param dynamicObjects      实景化动态对象
     */
    void updateVid(List<UpdateVidProperty> updateVidProperties, DynamicObject[] dynamicObjects);

    /**
     * 获取动态对象的所有基础资料字段(含分录中的)
     *
     * @param dynamicObjectType 动态类型
     * @return 目前单据中的动态字段中满足条件的都要关联修改
     */
    default List<String> getDyBDProps(DynamicObjectType dynamicObjectType) {
        List<String> properties = new ArrayList<>(10);
        for (IDataEntityProperty property : dynamicObjectType.getProperties()) {
            // For an entry property, only the base-data field names of its row type are added.
            // They are not prefixed with the entry name, so a head field and an entry field with
            // the same name both appear.
            if (property instanceof EntryProp) {
                properties.addAll(this.getEntryBDProps((EntryProp) property));
            }
            if (property instanceof BasedataProp) {
                properties.add(property.getName());
            }
        }
        return properties;
    }

    /**
     * 解析子单据中的动态字段
     *
     * @param entryProp 分录
     * @return 整个实景化中字段满足条件的都要关联修改: 分录的
     */
    default List<String> getEntryBDProps(EntryProp entryProp) {
        // Only the row type's own properties are scanned, so entries nested inside entries are not
        // descended into.
        return entryProp.getDynamicCollectionItemPropertyType().getProperties().stream()
                .filter(prop -> prop instanceof BasedataProp)
                .map(IMetadata::getName)
                .collect(Collectors.toList());
    }

}

/*
 * Finds the hrbm_prop property definitions that belong to one logic entity and to the current ISV.
 * It then uses their propkey values to copy matching fields from one DynamicObject to another. The
 * list from getPropByEntityIdAndIsv is what assignExtFieldWithDynamicObjects expects.
 */
package kd.sihc.soecadm.business.domain.hdtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExtFieldsAssignService {
    private static final HRBaseServiceHelper HRBMPROP_SERVICEHELPER = new HRBaseServiceHelper("hrbm_prop");
    private static final String SELECT_FIELD = "id,name,number,fieldtype,must,bizrule,fieldconfig,proptype,propkey," +
            "coreprop,cusstatus,index,modifier,isv,description,proplabelmul,deleted,bizrule,table,multilang," +
            "tablefield,unique,metadata,logicentity,primary,extend";

    public List<DynamicObject> getPropByEntityIdAndIsv(Long logicEntityId){
        QFilter qFilter = new QFilter("logicentity", "in", logicEntityId);
        // Limits the query to the given logic entity, the ISV id from ISVServiceHelper and rows
        // not flagged deleted; results come back ordered by index.
        qFilter.and("isv","=", ISVServiceHelper.getISVInfo().getId());
        qFilter.and("deleted","=", Boolean.FALSE);
        DynamicObject[] logicEntityArr = HRBMPROP_SERVICEHELPER.query(SELECT_FIELD, qFilter.toArray(),"index");
        return toList(logicEntityArr);
    }

    public void assignExtFieldWithDynamicObjects(DynamicObject fromDynamicObject,DynamicObject toDynamicObject,
                                                 List<DynamicObject> hrbmPropDynList){
        // Nothing is copied when the list is null or empty, or when either object is null.
        if(CollectionUtils.isEmpty(hrbmPropDynList) ||
                Objects.isNull(fromDynamicObject) || Objects.isNull(toDynamicObject)){
            return;
        }
        hrbmPropDynList.forEach( hrbmProp ->{
            String propKey = hrbmProp.getString("propkey");
            // A key is copied only if both objects have that property; other keys are skipped
            // silently, and any value already on the target is overwritten.
            if(fromDynamicObject.containsProperty(propKey) && toDynamicObject.containsProperty(propKey)){
                toDynamicObject.set(propKey,fromDynamicObject.get(propKey));
            }
        });
    }

    public <E> List<E> toList(E[] array) {
        List<E> transferList = new ArrayList<>();
        Arrays.stream(array).forEach(arr -> transferList.add(arr));
        return transferList;
    }
}

/*
 * Updates each base-data reference described by the given property descriptors. For every
 * descriptor and every object, it reads the referenced values and keeps only those that carry an
 * iscurrentversion flag that is true and a sourcevid field. It then hands the record's primary key
 * as the old value and the sourcevid value as the new one to the descriptor's setValue.
 * Descriptors form the outer loop, so each object is visited once per descriptor. The field list
 * built from the first object's type is only logged and does not choose what gets updated.
 */
package kd.sihc.soecadm.business.vid;

import com.alibaba.nacos.shaded.com.google.common.base.Stopwatch;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.vid.bo.UpdateVidProperty;

public class UpdateVidServiceImpl implements UpdateVidService {
    private static final Log LOG = LogFactory.getLog(UpdateVidServiceImpl.class);

    @Override
    public void updateVid(List<UpdateVidProperty> updateVidProperties, DynamicObject[] dynamicObjects) {
        // A null or empty array returns early with only a warning.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            LOG.warn("UpdateVidService.updateVid param is null");
            return;
        }
        // Times the whole pass; the elapsed time is logged at the end.
        final Stopwatch stopwatch = Stopwatch.createStarted();
        List<String> dyProperties = getDyBDProps(dynamicObjects[0].getDynamicObjectType());
        LOG.info("UpdateVidService.updateVid properties:{}", dyProperties);
        for (UpdateVidProperty updateVidProperty : updateVidProperties) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                LOG.info("UpdateVidService.updateVid dynamicObjectId:{}", dynamicObject.getLong("id"));
                List<Object> valueInList = updateVidProperty.getValueInList(dynamicObject);
                for (Object obj : valueInList) {
                    // Null values, such as empty base-data fields, and values that are not data
                    // objects are skipped.
                    if (obj == null || !(obj instanceof DynamicObject)) {
                        continue;
                    }
                    DynamicObject baseData = (DynamicObject) obj;
                    DynamicProperty isCurrVersionProp = baseData.getDynamicObjectType().getProperty("iscurrentversion");
                    // Base data with no iscurrentversion field keeps its reference.
                    if (isCurrVersionProp == null) {
                        LOG.warn("UpdateVidService.updateVid no isCurrentVersion property, appRemRegId:{},property:{}",
                                dynamicObject.getLong("id"), updateVidProperty.toString());
                        continue;
                    }
                    // Only current-version records are redirected; references to other versions
                    // stay unchanged.
                    if (!(boolean) isCurrVersionProp.getValue(baseData)) {
                        LOG.warn("UpdateVidService.updateVid isCurrentVersion is false, appRemRegId:{},baseDataId:{},property:{}",
                                dynamicObject.getLong("id"), baseData.getPkValue(), updateVidProperty.toString());
                        continue;
                    }
                    DynamicProperty sourceVidProp = baseData.getDynamicObjectType().getProperty("sourcevid");
                    if (sourceVidProp == null) {
                        LOG.warn("UpdateVidService.updateVid no sourcevid property, appRemRegId:{},baseDataId:{},property:{}",
                                dynamicObject.getLong("id"), baseData.getPkValue(), updateVidProperty.toString());
                        continue;
                    }

                    // The sourcevid value becomes the new reference id. The descriptor's getLong
                    // turns it into an id if it is a Long or a data object, and into 0 otherwise.
                    Object vidValue = sourceVidProp.getValue(baseData);
                    LOG.info("UpdateVidService.updateVid property:{},oldValue:{},newValue:{}",
                            updateVidProperty.toString(), baseData.getPkValue(), vidValue);
                    // The old value is the current record's primary key, which the entry
                    // descriptor uses to pick the rows to rewrite.
                    updateVidProperty.setValue(dynamicObject, baseData.getPkValue(), vidValue);
                }
            }
        }
        LOG.info("UpdateVidService.updateVid cost:{}", stopwatch.stop());
    }

}

/*
 * Reads appointment/removal tracking configuration from soecadm_appremtrack and shapes it into
 * ordered display data. getStructuralTrackObj loads every track, sorts tracks by "index" and each
 * track's activity entries by "activityindex", and builds maps with names, picture and activities.
 * The deprecated saveTrackObjects writes association collections back onto the loaded tracks
 * inside a transaction. Callers obtain the instance through getInstance because the constructor is
 * private.
 */
package kd.sihc.soecadm.business.domain.appremtrack.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

/**
 * @Description：任免跟踪配置服务
 */
public class AppRemTrackConfigService {
    private AppRemTrackConfigService() {
    }

    private static final Log LOGGER = LogFactory.getLog(AppRemTrackConfigService.class);
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_appremtrack");


    public DynamicObject[] getTrackObjects() {
        // A null filter array loads every row of the entity, with all fields.
        return HELPER.loadDynamicObjectArray(null);
    }

    public List<Map<String, Object>> getStructuralTrackObj() {
        DynamicObject[] trackObjects = this.getTrackObjects();
        List<Map<String, Object>> resultList = new ArrayList<>(16);
        // Sorting a copied list leaves the loaded array in its original order. Tracks are sorted
        // by ascending "index": indices 3, 1, 2 come out as 1, 2, 3.
        List<DynamicObject> sortedTrackObjs = new ArrayList<>(Arrays.asList(trackObjects));
        sortedTrackObjs.sort(Comparator.comparing(dyn -> dyn.getLong("index")));
        for (DynamicObject trackObj: sortedTrackObjs) {
            // Each track map has exactly three keys: trackname, picture and the sorted
            // activityentry list.
            Map<String, Object> resMap = new HashMap<>(3);
            resMap.put("trackname", trackObj.getString("trackname"));
            resMap.put("picture", trackObj.getString("picture"));
            List<Map<String, String>> activityList = new ArrayList<>(16);
            DynamicObjectCollection collection = trackObj.getDynamicObjectCollection("activityentry");
            // The entry collection is copied before sorting, so the track object's own entry order
            // stays unchanged.
            List<DynamicObject> collect = new ArrayList<>(collection);
            collect.sort(Comparator.comparing(dyn -> dyn.getLong("activityindex")));
            for (DynamicObject dyn: collect) {
                // Each activity map holds only the activity name and its identifier, in ascending
                // activityindex order.
                Map<String, String> map = new HashMap<>(16);
                map.put("activityname", dyn.getString("activityname"));
                map.put("activityident", dyn.getString("activityident"));
                activityList.add(map);
            }
            resMap.put("activityentry", activityList);
            resultList.add(resMap);
        }
        return resultList;
    }

    @Deprecated
    @ExcludeGeneratedReport
    public void saveTrackObjects(DynamicObjectCollection collection) {
        // Runs inside a required transaction. On any exception the transaction is marked for
        // rollback, the error is logged and rethrown to the caller.
        TXHandle tx = TX.required();
        try {
            // Maps each objectid to its association collection. If the same objectid appears
            // twice, the later row wins.
            Map<Long, DynamicObjectCollection> resultMap = new HashMap<>(collection.size());
            for (DynamicObject dynamicObject : collection) {
                resultMap.put(dynamicObject.getLong("objectid"), dynamicObject.getDynamicObjectCollection("association"));
            }
            DynamicObject[] trackObjects = this.getTrackObjects();
            for (DynamicObject trackObject : trackObjects) {
                Long trackObjectId = trackObject.getLong("id");
                // Every stored track is overwritten. Tracks whose id has no matching objectid in
                // the input get a null association.
                trackObject.set("association", resultMap.get(trackObjectId));
            }
            // All tracks are written in one update inside the transaction opened above.
            HELPER.update(trackObjects);
        } catch (Exception exception) {
            tx.markRollback();
            LOGGER.error("Track Save Fail:", exception);
            throw exception;
        } finally {
            tx.close();
        }
    }

    /**
     * Returns the single instance created by the holder class on first use.
     */
    public static AppRemTrackConfigService getInstance() {
        return Instance.SERVICE;
    }

    private static class Instance {
        private static final AppRemTrackConfigService SERVICE = new AppRemTrackConfigService();
    }

}

/*
 * Data access for archive verification records (soecadm_arcver), which are looked up by their own
 * id or by the owning registration id (appremregid). Sub-check conversion methods pass
 * registration ids to SubCheckApplicationService in one direction or the other. createActivity
 * adds at most one record per registration, and checkRequired tests the two fields that must be
 * filled before submission. The single instance comes from a lazily loaded holder.
 */
package kd.sihc.soecadm.business.domain.arcver;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;

public class ArcverService {

    private ArcverService() {
    }

    private static final Log LOGGER = LogFactory.getLog(ArcverService.class);
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_arcver");

    public Long getArcVerIdByAppremregId(Long acId) {
        // Expects one record per registration. When there is none, null is returned.
        DynamicObject result = HELPER.queryOne("id", new QFilter("appremregid", "=", acId));
        return result == null ? null : result.getLong("id");
    }

    public List<DynamicObject> getArcverByAppId(List<Long> appIds) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        // Arrays.asList returns a fixed-size list backed by the array. Callers can replace
        // elements but cannot add or remove them.
        return Arrays.asList(results);
    }

    public List<DynamicObject> getArcverById(List<Long> acId) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", acId)});
        return Arrays.asList(results);
    }

    public void update(List<DynamicObject> data) {
        // Writes all given records in one update call.
        HELPER.update(data.toArray(new DynamicObject[0]));
    }

    public List<Long> getSubCheckIdsByAcIds(List<Long> ids) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        // One registration id is collected per loaded record, so records sharing a registration
        // produce repeated ids.
        List<Long> appIds = Arrays.stream(results).map(res -> res.getLong("appremregid")).collect(Collectors.toList());
        return SubCheckApplicationService.getInstance().getSubCheckIdsByAppIds(appIds);
    }

    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        // The reverse of getSubCheckIdsByAcIds: sub-check ids become registration ids, which
        // select the verification records.
        List<Long> appIds = SubCheckApplicationService.getInstance().getAppIds(subIds);
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        return Arrays.asList(results);
    }

    public void createActivity(String fullName, String fullNumber, Long appId, DynamicObject org){
        // 当前任免登记尚未创建档案审核记录时才创建
        DynamicObject dyn = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        // When a record already exists for the registration, nothing is written. Repeated calls
        // with the same appId therefore leave one record.
        if (null == dyn) {
            DynamicObject activity = HELPER.generateEmptyDynamicObject();
            activity.set("fullname",fullName);
            activity.set("fullnumber",fullNumber);
            activity.set("appremregid",appId);
            activity.set("org",org);
            HELPER.saveOne(activity);
        }
    }

    public boolean checkRequired(Long appId){
        // Expects a record to exist. It returns true only when verdate is non-null and verifier
        // is non-empty.
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        Date verDate = result.getDate("verdate");
        DynamicObjectCollection verifier = result.getDynamicObjectCollection("verifier");
        // Example: a verdate with an empty verifier collection gives false, and a null verdate
        // gives false whatever the verifier holds.
        return verDate != null && verifier != null && !verifier.isEmpty();
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class Instance {
        private static final ArcverService ARCVER_SERVICE = new ArcverService();
    }

    public static ArcverService getInstance() {
        return ArcverService.Instance.ARCVER_SERVICE;
    }

}

/*
 * Reads and writes soecadm_comver records through one HRBaseServiceHelper, locating them either by
 * their own id or by the registration id stored in appremregid. Translation to and from sub-check
 * task ids is delegated to SubCheckApplicationService, with appremregid as the bridge. A single
 * instance is created lazily by the nested holder class and reached through getInstance.
 */
package kd.sihc.soecadm.business.domain.comver;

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

public class ComverService {
    private static final Log LOGGER = LogFactory.getLog(ComverService.class);
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_comver");

    /**
     * 根据appId获取核实id
     */
    public Long getComVerIdByAppremregId(Long acId){
        // Expects one record per registration. When there is none, null is returned.
        DynamicObject result = HELPER.queryOne("id", new QFilter("appremregid", "=", acId));
        return result == null ? null : result.getLong("id");
    }

    /**
     * 根据appIds获取核实数据
     */
    public List<DynamicObject> getComverByAppId(List<Long> appIds){
        // The returned list is fixed-size and backed by the loaded array, so callers may set
        // fields on elements but cannot add or remove elements.
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        return Arrays.asList(results);
    }

    /**
     * 根据构建List的数据获取list<DynamicObject>
     */
    public List<DynamicObject> getComverById(List<Long> id){
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", id)});
        return Arrays.asList(results);
    }

    /**
     * 对select出数据赋值更新
     */
    public void update(List<DynamicObject> data) {
        HELPER.update(data.toArray(new DynamicObject[0]));
    }

    /**
     * 获取所选核实对应核实任务id
     * @param ids
     * @return
     */
    public List<Long> getSubCheckIdsByAcIds(List<Long> ids) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        // Maps record ids to their registration ids before resolving sub-check ids. For example,
        // records 11 and 12 with appremregid 5 and 6 give [5, 6].
        List<Long> appIds = Arrays.stream(results).map(res -> res.getLong("appremregid")).collect(Collectors.toList());
        return SubCheckApplicationService.getInstance().getSubCheckIdsByAppIds(appIds);
    }

    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        // This works in the reverse direction: sub-check ids are turned into registration ids
        // first, then every record on those registrations is loaded.
        List<Long> appIds = SubCheckApplicationService.getInstance().getAppIds(subIds);
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        return Arrays.asList(results);
    }

    public void createActivity(String fullName, String fullNumber, Long appId, DynamicObject org) {
        // Creates the record only when none exists for appId, so calling this again for the same
        // registration saves nothing new.
        DynamicObject dyn = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        if (null == dyn) {
            DynamicObject activity = HELPER.generateEmptyDynamicObject();
            activity.set("fullname", fullName);
            activity.set("fullnumber", fullNumber);
            activity.set("appremregid", appId);
            activity.set("org", org);
            HELPER.saveOne(activity);
        }
    }

    public boolean checkRequired(Long appId) {
        // A record must exist for appId. It passes only when verdate is non-null and verifier
        // is non-empty.
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        Date verDate = result.getDate("verdate");
        DynamicObjectCollection verifier = result.getDynamicObjectCollection("verifier");
        return verDate != null && verifier != null && !verifier.isEmpty();
    }


    public static ComverService getInstance(){
        return ComverService.Instance.ComverService;
    }

    private ComverService(){}

    private static class Instance{
        /**
         * Built when Instance is first touched by getInstance. JVM class initialization makes this
         * happen once.
         */
        private static final ComverService ComverService = new ComverService();
    }


}

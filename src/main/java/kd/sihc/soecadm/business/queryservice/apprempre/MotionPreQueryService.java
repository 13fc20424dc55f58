/*
 * Reads soecadm_motionpre records by filter or bill number, and resolves which administrative
 * organizations a standard position covers. The organization lookup calls the hrmp/hbpm standard
 * position service and splits the bound organizations by their iscontainsu flag. It then expands
 * the flagged ones through AdminorgExternalService and merges everything into one set.
 */
package kd.sihc.soecadm.business.queryservice.apprempre;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.external.AdminorgExternalService;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.apprempre.MotionPreQueryService
 */
public class MotionPreQueryService {

    /**
     * Shared by every instance; all the motion queries go through this one helper.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_motionpre");

    public DynamicObject queryDynamicObjectByFilter(QFilter qFilter) {
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject[] queryDynamicObjectsByFilters(QFilter[] qFilters) {
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject[] queryDynamicObjectsWithPropertiesByFilters(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }


    /**
     * Only billno is filtered on, and queryOne returns one object rather than an array.
     */
    public DynamicObject queryMotionBillByBillNo(String billNo){
        QFilter  qFilter = new QFilter("billno", "=", billNo);
        return hrBaseServiceHelper.queryOne(qFilter.toArray());
    }

    /**
     * 根据标准职位ID获取行政组织ID
     *
     * @param spId 标准职位ID
     * @return 行政组织ID集合
     */
    public Set<Long> queryAdminOrgBySPId(long spId) {
        // 获取标准职位所绑定的组织
        Map<String, Object> serviceResult = (Map) DispatchServiceHelper.invokeBizService("hrmp", "hbpm", "IStandardPositionQueryService", "queryStandardPositionDynamicObject", new Object[]{Collections.singletonList(spId)});
        // Only a result whose code equals 200 and whose data is not null is read; anything else
        // ends in the empty set below.
        if (serviceResult.get("code").equals(200)) {
            DynamicObject[] dynamicObject = (DynamicObject[]) serviceResult.get("data");
            if (dynamicObject != null) {
                Set<Long> allSet = new HashSet<>();
                Set<Long> set = new HashSet<>();
                // Only the first returned position is read, because the service was given a single
                // ID.
                DynamicObjectCollection entryEntity = dynamicObject[0].getDynamicObjectCollection("entryentity");
                // 如果含下级为false，只保存绑定的组织ID
                for (DynamicObject object : entryEntity) {
                    // Entries flagged iscontainsu are collected in set for expansion to
                    // subordinates; the rest go straight into allSet.
                    boolean isContainSu = object.getBoolean("iscontainsu");
                    if (isContainSu) {
                        set.add(object.getLong("adminorg.id"));
                    } else {
                        allSet.add(object.getLong("adminorg.id"));
                    }
                }

                // 含下级的，需要取下级组织
                Set<Long> subAdminOrgList = new HashSet<>();
                // The external subordinate lookup runs only when at least one entry was flagged,
                // otherwise subAdminOrgList stays empty.
                if (set.size() > 0) {
                    subAdminOrgList = AdminorgExternalService.getSubAdminOrgList(set, true);
                }

                // Example: entry A with the flag false and entry B with it true give allSet {A}
                // and set {B}, so the result is A, B and every ID returned for B. IDs found twice
                // collapse because these are HashSets.
                allSet.addAll(set);
                allSet.addAll(subAdminOrgList);
                return allSet;
            }
        }
        // This set is immutable, unlike the HashSet returned above, so callers must not add to the
        // result.
        return Collections.emptySet();
    }




}

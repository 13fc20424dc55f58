/*
 * Implements DemEvalPer lookups and the batch update by passing them to CommonRepository on the
 * soecadm_demevalper entity, filtering on id, demevalid or appremregid. It also resolves a depemp
 * id through the primary employee position-organization relation returned by AppRemHRPIService.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class DemEvalPerDomainServiceImpl implements IDemEvalPerDomainService {

    @Override
    public DynamicObject selectDemEvalPerById(Long id) {
        return CommonRepository.selectById(id, "soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByIdList(List<Long> idList) {
        return CommonRepository.selectByIdList(idList, "soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByDemEvalIdList(List<Long> demEvalIdList) {
        // QCP.in matches any DemEvalPer whose demevalid is in the given list.
        QFilter qFilter = new QFilter("demevalid", QCP.in, demEvalIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
    }

    @Override
    public void updateDemEvalPer(List<DynamicObject> demEvalPerList) {
        CommonRepository.update(demEvalPerList.toArray(new DynamicObject[0]), "soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByAppRemRegIdList(List<Long> appRemRegIdList) {
        QFilter qFilter = new QFilter("appremregid", QCP.in, appRemRegIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
    }

    @Override
    public Long getDepEmpIdByAppRemPer(DynamicObject appRemPerId) {
        // The parameter is a record and not an id; its employee.id drives the lookup, an empty or
        // null result map gives null, and otherwise the depemp_id value is cast to Long.
        Map<String, Object> resMap = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(appRemPerId.getLong("employee.id"));
        if (MapUtils.isEmpty(resMap)) {
            return null;
        }
        return (Long) resMap.get("depemp_id");
    }

    @Override
    public DynamicObject getDemEvalPerByAppRemRegId(Long appremregId) {
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregId);
        // Only the first record matching the registration is returned, and null when none match.
        List<DynamicObject> dynamicObjects = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects.get(0);
    }
}

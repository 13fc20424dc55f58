/*
 * Declares DemEvalPer lookups by id, id list, DemEval id list or appointment registration id, plus
 * batch update and a way to get a depemp id from an appointment person record.
 */
package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDemEvalPerDomainService {

    DynamicObject selectDemEvalPerById(Long id);

    List<DynamicObject> selectDemEvalPerByIdList(List<Long> idList);

    List<DynamicObject> selectDemEvalPerByDemEvalIdList(List<Long> demEvalIdList);

    void updateDemEvalPer(List<DynamicObject> demEvalPerList);

    DynamicObject getDemEvalPerByAppRemRegId(Long appRemRegId);

    List<DynamicObject> selectDemEvalPerByAppRemRegIdList(List<Long> appRemRegIdList);

    Long getDepEmpIdByAppRemPer(DynamicObject appRemPerId);
}

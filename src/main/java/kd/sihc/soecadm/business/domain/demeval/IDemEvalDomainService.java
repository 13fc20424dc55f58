/*
 * Declares DemEval record lookups by id, id list or evaluation task id, plus batch update and
 * delete, termination handling when appointment registrations stop, and checks for whether a
 * person exists by phone or by email.
 */
package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDemEvalDomainService {

    DynamicObject selectDemEvalById(Long id);

    List<DynamicObject> selectDemEvalByIdList(List<Long> idList);

    void updateDemEval(List<DynamicObject> demEvalList);

    DynamicObject selectDemEvalByEvalTaskId(Long evalTaskId);

    void deleteDemEvalByIdList(List<Long> idList);

    void stopAppRemRegHandle(List<DynamicObject> demEvalPerList);

    boolean existInnerPerson(String phone);

    boolean existEmailPerson(String email);
}

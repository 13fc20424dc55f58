/*
 * Declares lookups of evaluation records by ID, ID list, person ID or evaluation task ID.
 */
package kd.sihc.soecadm.business.queryservice.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService
 */
public interface IDemEvalQueryService {

    DynamicObject getDemEvalById(Long id);

    List<DynamicObject> getDemEvalByIdList(List<Long> idList);

    /**
     * The implementation returns null when the person record has no demevalid.
     */
    DynamicObject getDemEvalByPerId(Long demEvalPerId);

    DynamicObject getDemEvalByEvalTaskId(Long evalTaskId);



}

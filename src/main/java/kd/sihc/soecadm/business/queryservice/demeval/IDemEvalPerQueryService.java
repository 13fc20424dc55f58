/*
 * Declares lookups of evaluation-person records by their own IDs, by parent evaluation IDs or by
 * an appremreg ID.
 */
package kd.sihc.soecadm.business.queryservice.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService
 */
public interface IDemEvalPerQueryService {

    List<DynamicObject> getDemEvalPerByIdList(List<Long> idList);

    List<DynamicObject> getDemEvalPerByDemEvalIdList(List<Long> demEvalIdList);

    DynamicObject getDemEvalPerByAppRemRegId(Long appremregId);

    /**
     * The implementation returns 0 when the record's type is "1".
     */
    Long getDepEmpIdByAppRemPer(DynamicObject appremper);
}

/*
 * Reads evaluation records by ID, ID list, evaluation task ID or through a person record. The
 * person lookup takes two steps. It loads the person with the per-domain service, reads its
 * demevalid, then loads the evaluation with the evaluation domain service.
 */
package kd.sihc.soecadm.business.queryservice.demeval.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalQueryServiceImpl
 */
public class DemEvalQueryServiceImpl implements IDemEvalQueryService {

    private static final IDemEvalDomainService demEvalDomainService = new DemEvalDomainServiceImpl();

    /**
     * Used only by getDemEvalByPerId to find the parent evaluation ID.
     */
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();



    @Override
    public DynamicObject getDemEvalById(Long id) {
        return demEvalDomainService.selectDemEvalById(id);
    }

    @Override
    public List<DynamicObject> getDemEvalByIdList(List<Long> idList) {
        return demEvalDomainService.selectDemEvalByIdList(idList);
    }

    @Override
    public DynamicObject getDemEvalByPerId(Long demEvalPerId) {
        DynamicObject demeveper = demEvalPerDomainService.selectDemEvalPerById(demEvalPerId);
        // A demevalid of 0 is treated as no linked evaluation, so null is returned without a
        // second query. For example, demevalid 0 gives null, while demevalid 42 leads to
        // selectDemEvalById(42).
        if(0L == demeveper.getLong("demevalid")){
            return null;
        }
        return demEvalDomainService.selectDemEvalById(demeveper.getLong("demevalid"));
    }

    @Override
    public DynamicObject getDemEvalByEvalTaskId(Long evalTaskId) {
       return demEvalDomainService.selectDemEvalByEvalTaskId(evalTaskId);
    }
}

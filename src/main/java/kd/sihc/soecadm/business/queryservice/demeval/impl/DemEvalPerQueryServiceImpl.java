/*
 * Answers evaluation-person queries by delegating to one shared DemEvalPerDomainServiceImpl. Only
 * the department-employee lookup adds a rule of its own.
 */
package kd.sihc.soecadm.business.queryservice.demeval.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalPerQueryServiceImpl
 */
public class DemEvalPerQueryServiceImpl implements IDemEvalPerQueryService {

    /**
     * Built once when the class loads and shared by all instances.
     */
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();


    @Override
    public List<DynamicObject> getDemEvalPerByIdList(List<Long> idList) {
        return demEvalPerDomainService.selectDemEvalPerByIdList(idList);
    }

    @Override
    public List<DynamicObject> getDemEvalPerByDemEvalIdList(List<Long> demEvalIdList) {
        return demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(demEvalIdList);
    }

    @Override
    public DynamicObject getDemEvalPerByAppRemRegId(Long appremregId) {
        return demEvalPerDomainService.getDemEvalPerByAppRemRegId(appremregId);
    }

    @Override
    public Long getDepEmpIdByAppRemPer(DynamicObject appremper){
        // A type of "1" short-circuits to 0 without calling the domain service, and any other
        // type, null included, is delegated. Putting the literal first keeps a null type from
        // throwing, but a null appremper still throws.
        return "1".equals(appremper.getString("type")) ? Long.valueOf(0L) : demEvalPerDomainService.getDepEmpIdByAppRemPer(appremper);
    }
}

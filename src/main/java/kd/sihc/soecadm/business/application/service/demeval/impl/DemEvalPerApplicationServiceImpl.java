/*
 * Application service for soecadm_demevalper activity bills. Record updates go to a shared domain
 * service. stop marks the records found for the given appRemReg ids with activity status "2" and
 * then passes them on for further stop handling. generateBill copies the isacrpersonnel flag from
 * the matching appRemReg record onto each bill.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.demeval.IDemEvalPerApplicationService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class DemEvalPerApplicationServiceImpl extends AbstractActivityBillCommonService
        implements IDemEvalPerApplicationService {

    /**
     * The collaborators are static, so every instance shares them; the two domain services are
     * created directly, while the query service comes from ServiceFactory.
     */
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();

    private static final IDemEvalDomainService demEvalDomainService = new DemEvalDomainServiceImpl();

    private static final AppRemRegQueryService appRemRegQueryService
            = ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * 修改待考察记录
     *
     * @param demEvalPerList 待考察list
     */
    @Override
    public void updateDemEvalPer(List<DynamicObject> demEvalPerList) {
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
    }

    /**
     * Looks up every demEvalPer record linked to the given ids; when none match, nothing is
     * updated or stopped.
     */
    public void stop(final List<Long> appRemRegIdList) {
        // 撤销待考察
        final List<DynamicObject> demEvalPerList = demEvalPerDomainService
                .selectDemEvalPerByAppRemRegIdList(appRemRegIdList);
        if (CollectionUtils.isEmpty(demEvalPerList)) {
            return;
        }
        // Status "2" is set on each record before the update call, so both the update and
        // stopAppRemRegHandle receive the already changed objects.
        demEvalPerList.forEach(demEvalPer -> demEvalPer.set("activitystatus", "2"));
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
        demEvalDomainService.stopAppRemRegHandle(demEvalPerList);
    }

    /**
     * Reads appremregid from the bill; when the query finds a matching record its isacrpersonnel
     * value is copied onto the bill, otherwise the bill is left unchanged.
     */
    protected void generateBill(final DynamicObject activityBillDyn) {
        long appRemRegId = activityBillDyn.getLong("appremregid");
        final DynamicObject appRemRegAcrPer = appRemRegQueryService.getAppRemRegAcrPer(appRemRegId);
        if(!Objects.isNull(appRemRegAcrPer)) {
            activityBillDyn.set("isacrpersonnel",appRemRegAcrPer.get("isacrpersonnel"));
        }
    }

    /**
     * Returns true, whereas the dispatch activity bill service returns false.
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_demevalper";
    }
}

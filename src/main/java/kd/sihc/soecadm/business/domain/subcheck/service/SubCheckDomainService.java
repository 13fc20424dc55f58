/*
 * Activity service for the soecadm_subcheck entity. stop loads the rows for the given appremregid
 * values that are not yet complete, sets each to the END status, and saves them in one batch
 * through SubCheckService. generateBill passes the bill's full name, full number, appremregid and
 * org to SubCheckApplicationService.createActivity.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckStatusEnum;

public class SubCheckDomainService extends AbstractActivityBillCommonService {

    /**
     * Unlike the entity-specific services, this stop leaves the modifier and modify time
     * unchanged. An empty match saves an empty array.
     */
    public void stop(List<Long> appremregIds) {
        List<DynamicObject> subChecks = SubCheckService.getInstance().getSubNoCompleteCheckListByAppIds(appremregIds);
        for (DynamicObject subCheck : subChecks) {
            subCheck.set("activitystatus",SubCheckStatusEnum.END.getValue());
        }
        SubCheckService.getInstance().updateSubCheck(subChecks.toArray(new DynamicObject[0]));
    }

    protected void generateBill(DynamicObject activityBillDyn) {
        Long appId = activityBillDyn.getLong("appremregid");
        String fullName = activityBillDyn.getString("fullname");
        String fullNumber = activityBillDyn.getString("fullnumber");
        DynamicObject org = activityBillDyn.getDynamicObject("org");
        SubCheckApplicationService.getInstance().createActivity(fullName,fullNumber,appId,org);
    }

    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_subcheck";
    }

}

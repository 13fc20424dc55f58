/*
 * Activity bill service for soecadm_waitdisp records. stop takes the termination date, terminator
 * and explanation from the first registration returned for the given ids and stops the waiting
 * records. If any dispatch batches are linked, it also stops those batches, resets their related
 * waiting records to status "0" and abandons the workflow for each batch id. generateBill copies
 * the isacrpersonnel flag in the same way as the demEvalPer service; isMerge returns false.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.disp.service.DispBatchDomainService;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class DispActivityBillApplicationService extends AbstractActivityBillCommonService {

    private static final Log LOGGER = LogFactory.getLog(DispActivityBillApplicationService.class);

    private final WaitDispDomainService waitDispDomainService = ServiceFactory.getService(WaitDispDomainService.class);

    private final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private final DispBatchDomainService dispBatchDomainService =
            ServiceFactory.getService(DispBatchDomainService.class);

    private final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    public void stop(final List<Long> appremregIds) {
        DynamicObject[] appRemRegInfos = appRemRegQueryService.getOrgRegTermInfos(appremregIds);
        // When the query returns null, nothing is stopped and only the ids are logged.
        if (appRemRegInfos == null) {
            LOGGER.info("stop  dispBatch appremregIds {} query null", appremregIds);
            return;
        }
        LOGGER.info("stop  dispBatch appremregIds is{}", appremregIds.get(0));
        // The termination data comes from the first registration only and is applied to every id
        // and every batch below.
        final DynamicObject appRemRegInfo = appRemRegInfos[0];
        final Date modifyTime = appRemRegInfo.getDate("terminationdate");
        final Long terminator = appRemRegInfo.getLong("terminator");
        final String terminationExplain = appRemRegInfo.getString("terminationexplain");
        // Batch ids are collected before stopWaitDisp runs; the waiting records are stopped even
        // when no batch is found, in which case stop ends after logging.
        final List<Long> dispBatchIds = waitDispQueryService.queryDispBatchIdsByAppRemperIds(appremregIds);
        waitDispDomainService.stopWaitDisp(appremregIds,modifyTime,terminator);
        if (CollectionUtils.isEmpty(dispBatchIds)) {
            LOGGER.info("stop  dispBatch is null appremregIds{}", appremregIds.get(0));
            return;
        }
        LOGGER.info("stop  dispBatch is{}", dispBatchIds.get(0).toString());
        dispBatchDomainService.stopDispBill(dispBatchIds,terminationExplain,modifyTime,terminator);
        // getRelatedWaitDispId picks waiting records from the stopped batches and the given
        // registration ids; these are reset to dispatch status "0", and an empty result skips the
        // update.
        List<Long> relatedWaitDispId = dispBatchDomainService.getRelatedWaitDispId(dispBatchIds,appremregIds);
        if(!relatedWaitDispId.isEmpty()){
            waitDispDomainService.updateDispStatusByIds(relatedWaitDispId,"0");
        }
        // Each batch id, as a string, is the workflow business key; a failure to abandon one batch
        // is logged and the loop continues with the remaining batches.
        for (Long batchId : dispBatchIds) {
            try {
                WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(batchId));
            } catch (Exception ex) {
                LOGGER.error("DispActivityBillApplicationService.stop", ex);
            }
        }
    }

    /**
     * Copies isacrpersonnel from the matching registration onto the bill when one is found;
     * otherwise the bill keeps its current value.
     */
    protected void generateBill(final DynamicObject activityBillDyn) {
        long appremregid = activityBillDyn.getLong("appremregid");
        final DynamicObject appRemRegAcrPer = appRemRegQueryService.getAppRemRegAcrPer(appremregid);
        if(!Objects.isNull(appRemRegAcrPer)) {
            activityBillDyn.set("isacrpersonnel",appRemRegAcrPer.get("isacrpersonnel"));
        }
    }

    /**
     * Returns false, in contrast to the demEvalPer service, which returns true.
     */
    protected boolean isMerge() {
        return false;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_waitdisp";
    }
}

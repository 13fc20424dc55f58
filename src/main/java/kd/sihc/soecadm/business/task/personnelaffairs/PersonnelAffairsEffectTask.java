/*
 * Scheduled task that selects bills whose validstatus equals the wait-to-take-effect key and whose
 * affresult is not the syncing number. It passes them to AppRemAffairsService's
 * deleteBillAffairsEffectAndExecute. Bills whose affresult is still the syncing number are left
 * for a later run.
 */
package kd.sihc.soecadm.business.task.personnelaffairs;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * desc: 人事异动生效 定时任务
 *
 */
public class PersonnelAffairsEffectTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(PersonnelAffairsEffectTask.class);

    /**
     * 定時任務执行方法
     *
     * @param requestContext 上下文
     * @param map            参数
     * @throws KDException 异常
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Start and end are logged with timestamps whether or not the work fails.
        LOG.info("PersonnelAffairsEffectTask start: {}", DateUtils.now());
        try {
            // 获取AppRemAffairsService
            AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);

            // 有效状态为待生效
            QFilter appRemStatusFilter = new QFilter("validstatus",
                "=",
                AppRemValidStatusEnum.VALID_WAIT.getKey());
            // 异动同步结果不为同步中
            QFilter effectStatusFilter = new QFilter("affresult",
                "!=",
                AffairsSyncStatusEnum.SYNING.getNumber());
            // Both filters are passed together, so a bill must be waiting to take effect and not
            // be syncing.
            QFilter[] qFilters = {appRemStatusFilter, effectStatusFilter};
            // 获取需要人事异动生效的单据
            DynamicObjectCollection needAffairsBill =
                appRemAffairsService.getNeedAffairsEffectBills(qFilters, true);
            // 删除单据的异动生效记录并执行
            appRemAffairsService.deleteBillAffairsEffectAndExecute(needAffairsBill);
        } catch (Exception exception) {
            // Errors are logged and swallowed, so nothing thrown by the query or the execution
            // reaches the scheduler as a failure.
            LOG.error("PersonnelAffairsEffectTask error : ", exception);
        }
        LOG.info("PersonnelAffairsEffectTask end: {}", DateUtils.now());
    }
}

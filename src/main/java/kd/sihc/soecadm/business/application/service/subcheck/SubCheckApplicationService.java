/*
 * Singleton entry point for sub-check sheet operations. Most methods forward directly to the
 * shared SubCheckService instance. getSubCheckInfo first asks that service whether the
 * application's sub-check status allows it, and only then builds form data through
 * SubCheckFormService. createActivity creates the same activity in four verification domains, one
 * after another. The single instance is created lazily through a nested holder class.
 */
package kd.sihc.soecadm.business.application.service.subcheck;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.application.service.subcheck.form.SubCheckFormService;
import kd.sihc.soecadm.business.domain.arcver.ArcverService;
import kd.sihc.soecadm.business.domain.comver.ComverService;
import kd.sihc.soecadm.business.domain.repver.RepverService;
import kd.sihc.soecadm.business.domain.solver.SolverService;
import kd.sihc.soecadm.business.domain.subcheck.service.SubCheckService;

/**
 * <p>子检查单表应用服务入口
 */
public class SubCheckApplicationService {
    /**
     * Private so the only instance is the one built by the holder class.
     */
    private SubCheckApplicationService(){}
    /**
     * Fetched once when the class loads and shared by all calls.
     */
    private static final SubCheckService subCheckService=SubCheckService.getInstance();

    /**
     * 批量根据申请记录ID获取子检查单记录ID
     * @param appIds
     * @return
     */
    public List<Long> getSubCheckIdsByAppIds(List<Long> appIds)
    {
        return subCheckService.getSubCheckIdsByAppIds(appIds);
    }

    /**
     * 获取终止或结束的离退休ID
     * @param activityIds 查询
     * @return
     */
    public Set<Long> getTerminatedAppRemRegIds(List<Long> activityIds){
        return subCheckService.getTerminatedAppRemRegIds(activityIds);
    }

    /**
     * Maps the given primary keys to their application ids via the domain service.
     */
    public List<Long> getAppIds(List<Long> pkIds){
        return subCheckService.getAppIds(pkIds);
    }

    /**
     * 获取子检查单的基本信息，包括审核历史
     * @param appId
     * @return
     */

    public List<Map<String, Object>> getSubCheckInfo(Long appId){
        // When the status check fails, the caller gets an empty list rather than null.
        List<Map<String, Object>> resultList;
        if(subCheckService.judgeSubCheckStatus(appId)){
            resultList = SubCheckFormService.getSubCheckInfo(appId);
        }
        else {
            // Expected size 1 only sizes the backing array; the list returned is empty.
            resultList = Lists.newArrayListWithExpectedSize(1);
        }
        return resultList;
    }
    public Map<Long, Boolean> judgeSubCheckStatus(List<Long> appIds){
        return subCheckService.judgeSubCheckStatus(appIds);
    }
    public Map<Long, Boolean> judgeSubCheckStatusIsWait(List<Long> appIds){
        return subCheckService.judgeSubCheckStatusIsWait(appIds);
    }

    public Map<Long,Boolean> judgeSubCheckStatusIsEnd(List<Long> appIds){
        return subCheckService.judgeSubCheckStatusIsEnd(appIds);
    }
    /**
     * 批量更新子检查任务
     *
     * @param results 子检查任务
     */
    public void updateSubCheck(DynamicObject[] results){
        subCheckService.updateSubCheck(results);
    }

    /**
     * The four services run in sequence with no rollback here, so an exception in a later one
     * leaves the earlier activities already created.
     */
    public void createActivity(String fullName, String  fullNumber, Long appId, DynamicObject org){
        ArcverService.getInstance().createActivity(fullName,fullNumber,appId,org);
        ComverService.getInstance().createActivity(fullName,fullNumber,appId,org);
        RepverService.getInstance().createActivity(fullName,fullNumber,appId,org);
        SolverService.getInstance().createActivity(fullName,fullNumber,appId,org);
    }

    /**
     * The holder is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation through class initialisation.
     */
    private static class Instance
    {
        private static final SubCheckApplicationService subCheckApplicationService=new SubCheckApplicationService();
    }

    public static SubCheckApplicationService getInstance()
    {
        return Instance.subCheckApplicationService;
    }
}

package kd.sihc.soecadm.business.domain.repver;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;

/**
 * soecadm_repver的service
 */
public class RepverService {

    private RepverService() {

    }

    private static final Log LOGGER = LogFactory.getLog(RepverService.class);

    /**
     * All queries here go through this helper, so they read soecadm_repver directly.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_repver");

    /**
     * 通过任免申请id查询仓库实体Id
     *
     * @param acId 任免申请id
     * @return 仓库实体id
     */
    public Long getRepVerIdByAppremregId(Long acId) {
        // A record is created for acId by createActivity. Without one, null is returned.
        DynamicObject result = HELPER.queryOne("id", new QFilter("appremregid", "=", acId));
        return result == null ? null : result.getLong("id");
    }


    /**
     * 通过任免申请id，查询仓库实体
     *
     * @param appIds app的id
     * @return 仓库实体
     */
    public List<DynamicObject> getRepverByAppId(List<Long> appIds) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        // Arrays.asList returns a fixed-size list, so adding or removing elements throws
        // UnsupportedOperationException. No match gives an empty list.
        return Arrays.asList(results);
    }

    /**
     * 通过仓库实体id，查询仓库实体
     *
     * @param id 仓库实体id
     * @return 仓库实体
     */
    public List<DynamicObject> getRepverById(List<Long> id) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", id)});
        return Arrays.asList(results);
    }

    /**
     * 更新仓库实体
     *
     * @param data 数据
     */
    public void update(List<DynamicObject> data) {
        HELPER.update(data.toArray(new DynamicObject[0]));
    }


    /**
     * 通过一批仓库实体查子流程id
     *
     * @param ids 仓库实体id
     * @return 子流程id
     */
    public List<Long> getSubCheckIdsByAcIds(List<Long> ids) {
        // Maps record ids to their appremregid values, then to sub-check ids.
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        List<Long> appIds = Arrays.stream(results).map(res -> res.getLong("appremregid")).collect(Collectors.toList());
        return SubCheckApplicationService.getInstance().getSubCheckIdsByAppIds(appIds);
    }


    /**
     * 根据批量子流程id，查询仓库实体
     *
     * @param subIds 子流程id集合
     * @return 仓库实体
     */
    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        // Sub-check ids are first turned into application ids, which are what soecadm_repver is
        // keyed by.
        List<Long> appIds = SubCheckApplicationService.getInstance().getAppIds(subIds);
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appIds)});
        return Arrays.asList(results);
    }


    /**
     * 如果仓库实体中不存在该申请，新建一个仓库实体
     *
     * @param fullName   人员全称
     * @param fullNumber 全编码
     * @param appId      任免申请id
     * @param org        组织
     */
    public void createActivity(String fullName, String fullNumber, Long appId, DynamicObject org) {
        // Looks up by appremregid first, so repeat calls for the same application create nothing.
        // This method adds at most one record per application.
        DynamicObject dyn = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        if (null == dyn) {
            DynamicObject activity = HELPER.generateEmptyDynamicObject();
            activity.set("fullname", fullName);
            activity.set("fullnumber", fullNumber);
            activity.set("appremregid", appId);
            activity.set("org", org);
            HELPER.saveOne(activity);
        }
    }


    /**
     * 校验数据完整性，因为是子流程从外部校验，避免因为高级权限问题，导致验证不了数据
     * 直接走hrbase
     *
     * @param appId 任免申请id
     * @return true 表示正常 ， false 表示不正常
     */
    public boolean checkRequired(Long appId) {
        // This needs an existing record. It passes only when verdate is non-null and verifier is
        // non-empty.
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        Date verDate = result.getDate("verdate");
        DynamicObjectCollection verifier = result.getDynamicObjectCollection("verifier");
        return verDate != null && verifier != null && !verifier.isEmpty();
    }



    public static RepverService getInstance() {
        return RepverService.Instance.RepverService;
    }

    /**
     * Holder class: the single instance is built on first getInstance() call.
     */
    private static class Instance {
        private static final RepverService RepverService = new RepverService();
    }
}

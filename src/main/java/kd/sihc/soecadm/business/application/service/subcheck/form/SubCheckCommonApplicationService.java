/*
 * Routes sub-process activity updates and queries to the sub-check domain service, translating an
 * activity name into its form id through a fixed four-entry map. When a save is also a submit, the
 * updated sub-check record is read back by application-removal registration id and passed to the
 * activity bill service to advance its approval workflow. Activity names that are not in the map
 * are ignored: updates return 0 and queries return an empty DynamicObject.
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispActivityBillApplicationService;
import kd.sihc.soecadm.business.domain.subcheck.service.SubCheckCommonDomianService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * <p>SubCheckCommonApplicationService
 *
 */
public class SubCheckCommonApplicationService {

  private static final Log LOGGER = LogFactory.getLog(DispActivityBillApplicationService.class);
  /**
   * Both services come from ServiceFactory. The domain service is an instance field, while the
   * activity bill service is shared as a static.
   */
  private final SubCheckCommonDomianService subCheckCommonDomianService =
      ServiceFactory.getService(SubCheckCommonDomianService.class);
  private static final ActivityBillApplicationService activityBillCommonService =
      ServiceFactory.getService(ActivityBillApplicationService.class);

  /**
   * Keys are the activity names callers pass in, and values are the form ids the domain service
   * expects. The map is immutable, so the set of supported activities is fixed at these four.
   */
  public static final ImmutableMap<String, String> IMMUTABLE_MAP =
      ImmutableMap.of(
          "arcver", "soecadm_reviewfile",
          "comver", "soecadm_complaintrep",
          "repver", "soecadm_personalrep",
          "solver", "soecadm_solicitsup");

  /**
   * 新增/修改子流程活动更新子检查单
   *
   * @param activityName
   * @param activityObj
   * @param appremregId
   * @param completeFlag（true:保存并提交;false:保存）
   * @return
   */
  public Long updateSubCheck4Activity(
      String activityName,
      DynamicObject activityObj,
      Long appremregId,
      boolean completeFlag) {
    // For example, "arcver" is translated to "soecadm_reviewfile" before the domain update, while
    // an unknown name skips all work and returns 0.
    if (IMMUTABLE_MAP.containsKey(activityName)) {
      Long id =
          subCheckCommonDomianService.updateSubCheck4Activity(
              IMMUTABLE_MAP.get(activityName), activityObj, appremregId, completeFlag);
      // Only a submit advances the workflow. A plain save returns the updated id without touching
      // approval.
      if (completeFlag) {
        DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
        if (Objects.isNull(obj)) {
          LOGGER.warn(
              " not exist activityName:{},appremregId:{}",
              activityName,
              appremregId);
          // Returns 0 rather than the id even though the domain update above has already run, so
          // callers see the same result as for an unknown activity.
          return 0L;
        }
        DynamicObject[] dynamicObjects = {obj};
        // 审批流推动
        activityBillCommonService.batchThroughTask(dynamicObjects);
      }
      return id;
    }
    return 0L;
  }

  /**
   * 完成子流程活动，推动审批流
   *
   * @param activityName
   * @param appremregId
   */
  public void updateSubCheck4CompleteActivity(
      String activityName, Long appremregId) {
    // Unlike the update methods, this variant only advances the workflow and performs no domain
    // update.
    if (IMMUTABLE_MAP.containsKey(activityName)) {

      DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
      if (Objects.isNull(obj)) {
        LOGGER.warn(
            " not exist activityName:{},appremregId:{}",
            activityName,
            appremregId);
        return;
      }
      DynamicObject[] dynamicObjects = {obj};
      // 审批流推动
      activityBillCommonService.batchThroughTask(dynamicObjects);
    }
  }

  /**
   * 新增/修改子流程活动更新子检查单
   *
   * @param activityName
   * @param verdate
   * @param verifiers
   * @param conobs
   * @param versitexplan
   * @param appremregId
   * @param completeFlag（true:保存并提交;false:保存）
   * @return
   */
  public Long updateSubCheck4Activity(
      String activityName,
      Object verdate,
      Object verifiers,
      Object conobs,
      Object versitexplan,
      Long appremregId,
      boolean completeFlag) {
    if (IMMUTABLE_MAP.containsKey(activityName)) {
      Long id =
          subCheckCommonDomianService.updateSubCheck4Activity(
              IMMUTABLE_MAP.get(activityName),
              verdate,
              verifiers,
              conobs,
              versitexplan,
              appremregId,
              completeFlag);
      if (completeFlag) {
        DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
        // Uses HRObjectUtils.isEmpty instead of the null check used in the first overload, so the
        // exact empty test differs between the two.
        if (HRObjectUtils.isEmpty(obj)) {
          LOGGER.warn(
              " not exist activityName:{},appremregId:{}",
              activityName,
              appremregId);
          return 0L;
        }
        DynamicObject[] dynamicObjects = {obj};
        // 审批流推动
        activityBillCommonService.batchThroughTask(dynamicObjects);
      }
      return id;
    }
    return 0L;
  }

  /**
   * 子流程活动相关查询方法
   *
   * @param activityName
   * @return
   */
  public DynamicObject querySubCheck4ActivityByAppRemRegId(
      String activityName, Long appRemRegId) {
    if (IMMUTABLE_MAP.containsKey(activityName)) {
      return subCheckCommonDomianService.querySubCheck4ActivityByAppRemRegId(
          IMMUTABLE_MAP.get(activityName), appRemRegId);
    }
    // Unknown names yield a new empty DynamicObject rather than null. The update methods only call
    // this method with mapped names, so they never receive this fallback.
    return new DynamicObject();
  }
  /**
   * 子流程活动相关查询方法，增加活动完成状态过滤条件
   *
   * @param activityName
   * @return
   */
  public DynamicObject querySubCheck4ActivityByAppRemRegIdAndComplete(
      String activityName, Long appRemRegId) {
    if (IMMUTABLE_MAP.containsKey(activityName)) {
      return subCheckCommonDomianService.querySubCheck4ActivityByAppRemRegIdAndComplete(
          IMMUTABLE_MAP.get(activityName), appRemRegId);
    }
    return new DynamicObject();
  }

  /**
   * 查询子检查单下所有子流程活动
   *
   * @param appRemRegId
   * @return
   */
  public List<DynamicObject> queryAllSubCheck4Activity(Long appRemRegId) {
    // No name filter is applied; all activities under the registration id come back from the
    // domain service.
    return subCheckCommonDomianService.queryAllSubCheck4Activity(appRemRegId);
  }
}

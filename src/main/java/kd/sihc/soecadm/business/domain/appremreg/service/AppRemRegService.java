/*
 * Keeps appointment and removal request forms ("soecadm_appremreg") and their child rows
 * ("soecadm_apprem", linked by appremregid) in step. Child status changes are rolled up to the
 * parent, which changes only once every sibling qualifies. Position, pending and effect-date data
 * are copied onto both levels. For non-"1" post patterns, hidden positions are created through
 * AppRemHBPMExternalService. The code also terminates forms, builds display strings of position
 * names, and assembles the workflow progress tree. State shared across calls is limited to the
 * static query services and helpers, plus the per-instance list of version-update properties built
 * by the constructor.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBillSetting;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.activity.ActivityGroupInsCommonService;
import kd.sdk.sihc.soecadm.business.service.workflow.WorkFlowManageApplicationService;
import kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService;
import kd.sihc.soebs.business.domain.appointeditor.AppointUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soecadm.business.application.external.AppRemHBPMExternalService;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.conf.AppRemAffairsConfigService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.JudgeFilterServiceHelper;
import kd.sihc.soecadm.business.vid.UpdateVidService;
import kd.sihc.soecadm.business.vid.bo.UpdateVidEntryBDProp;
import kd.sihc.soecadm.business.vid.bo.UpdateVidProperty;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementing AppRemRegConstants makes its constants usable here unqualified. Instances hold only
 * updateVidProperties; everything else is static and shared.
 */
public class AppRemRegService implements AppRemRegConstants {
    private final static Log LOG = LogFactory.getLog(AppRemRegService.class);

    /**
     * Looked up once when the class loads, so every instance and every method reads through the
     * same query service.
     */
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppRemAffairsConfigService affairsConfigService = ServiceFactory.getService(AppRemAffairsConfigService.class);

    /**
     * Writes go to the parent form entity, whose records carry the entry collections aentryentity,
     * rentryentity, ientryentity and centryentity used below.
     */
    private static final HRBaseServiceHelper appRemRegServiceHelper = new HRBaseServiceHelper(
            "soecadm_appremreg");
    /**
     * Writes go to the child entity; each child row points to its parent through appremregid.
     */
    private static final HRBaseServiceHelper appRemServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
    /**
     * Filled once by the constructor and only read afterwards by updateVid.
     */
    private List<UpdateVidProperty> updateVidProperties;

    /**
     * Builds the property list eagerly, so updateVid can be called on any instance straight after
     * construction.
     */
    public AppRemRegService(){
        initUpdateVidProperties();
    }

    /**
     * 更新拟聘免审-申请单任职信息
     *
     * @param dynamicObjects
     */
    public void updateAppPositionInfo(List<DynamicObject> dynamicObjects) {
        // Each input row names its target child through appremid. The ids are only used to load
        // the children in one query; matching back to input rows happens by id in
        // updateAppRemInfo, because the query result order is not relied on.
        List<Long> appRemIdList = dynamicObjects.stream()
                .map(dy -> dy.getLong("appremid"))
                .collect(Collectors.toList());
        // 查询拟聘免审-申请单信息
        DynamicObject[] appRemInfoDOArr = QUERY_SERVICE.getAppRemInfosById(appRemIdList);
        // 获取更新后的申请单信息
        updateAppRemInfo(dynamicObjects, appRemInfoDOArr);
        // 保存更新后申请单信息
        try (TXHandle txHandle = TX.required("AppRemRegService.updateAppPositionInfo")) {
            // The save runs inside a required transaction. On failure the handle is marked for
            // rollback before rethrowing, so an enclosing transaction is not committed with a
            // partial save.
            try {
                appRemServiceHelper.save(appRemInfoDOArr);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("AppRemRegService.updateAppPositionInfo error: ", exception);
                throw exception;
            }
        }
    }

    /**
     * 获取更新后拟聘免审-申请单信息
     *
     * @param dynamicObjects
     * @param appRemInfoDOArr
     */
    private void updateAppRemInfo(List<DynamicObject> dynamicObjects, DynamicObject[] appRemInfoDOArr) {
        // For each input row, a linear search finds the loaded child with the same id and
        // overwrites its position fields. Input rows without a loaded match are ignored. If two
        // input rows share an appremid, the later one wins because both write the same object.
        for (DynamicObject dynamicObject : dynamicObjects) {
            long appRemId = dynamicObject.getLong("appremid");
            Arrays.stream(appRemInfoDOArr)
                    .filter(appRemInfoDO -> appRemInfoDO.getLong("id") == appRemId)
                    .findFirst()
                    .ifPresent(appRemInfoDO -> {
                        appRemInfoDO.set("company", dynamicObject.get("company"));
                        // The source field "adminorg" lands in the child's "department" field; the
                        // other fields keep the same name on both sides.
                        appRemInfoDO.set("department", dynamicObject.get("adminorg"));
                        appRemInfoDO.set("job", dynamicObject.get("job"));
                        appRemInfoDO.set("position", dynamicObject.get("position"));
                        appRemInfoDO.set("stposition", dynamicObject.get("stposition"));
                        appRemInfoDO.set("joblevel", dynamicObject.get("joblevel"));
                        appRemInfoDO.set("jobgrade", dynamicObject.get("jobgrade"));
                        appRemInfoDO.set("cadrecategory", dynamicObject.get("cadrecategory"));
                        appRemInfoDO.set("postpattern", dynamicObject.get("postpattern"));
                        appRemInfoDO.set("ismainpost", dynamicObject.get("ismainpost"));
                        appRemInfoDO.set("postype", dynamicObject.get("postype"));
                    });
        }
    }

    /**
     * Only this child row is marked APPREM_DONE and saved. The parent is rolled up separately by
     * updateAppRemRegComplete.
     */
    public void updateAppRemComplete(DynamicObject appRemInfo) {
        appRemInfo.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());
        LOG.info("updateAppRemComplete appRemInfo appremstatus:{}, appRemid:{}", AppRemStatusEnum.APPREM_DONE.getKey(),appRemInfo.getPkValue());
        appRemServiceHelper.updateOne(appRemInfo);
    }

    /**
     * Reloads every sibling of the given child and marks the parent APPREM_DONE only if all of
     * them are done. For example, three children with two done leave the parent unchanged. An
     * empty sibling array leaves flag true, so the parent is marked done.
     */
    public void updateAppRemRegComplete(DynamicObject appRemInfo) {
        Long appRemRegId = appRemInfo.getLong("appremregid");
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        // 已完成
        boolean flag = true;
        // The loop does not stop at the first unfinished sibling, so every unfinished one is
        // logged.
        for (DynamicObject dynamicObject : appRemInfos) {
            if (!AppRemStatusEnum.APPREM_DONE.getKey().equals(dynamicObject.getString("appremstatus"))) {
                flag = false;
                LOG.info("updateAppRemComplete appRemInfo is not done appremstatus:{}, appRemId:{}",dynamicObject.getString("appremstatus"),dynamicObject.getPkValue());
            }
        }
        if (flag) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());
            appRemRegServiceHelper.updateOne(appRemRegInfo);
            LOG.info("updateAppRemComplete appRemRegInfo appremstatus:{}, appRemRegId:{}", AppRemStatusEnum.APPREM_DONE.getKey(),appRemRegId);
        }
    }

    /**
     * The child is saved before its siblings are reloaded, so its new VALID_DONE value takes part
     * in the all-done check that follows.
     */
    public void updateAppRemEffect(DynamicObject appRemInfo) {
        appRemInfo.set("validstatus", AppRemValidStatusEnum.VALID_DONE.getKey());
        appRemServiceHelper.updateOne(appRemInfo);
        LOG.info("updateAppRemEffect appRemInfo validstatus:{}, appRemId:{}",
                AppRemValidStatusEnum.VALID_WAIT.getKey(), appRemInfo.getPkValue());
        Long appRemRegId = appRemInfo.getLong("appremregid");
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        // 已完成
        boolean flag = true;
        for (DynamicObject dynamicObject : appRemInfos) {
            if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(dynamicObject.getString("validstatus"))) {
                LOG.info("updateAppRemEffect appRemInfo validstatus is not done validstatus:{}, appRemId:{}",dynamicObject.getString("validstatus"),dynamicObject.getPkValue());
                flag = false;
            }
        }
        if (flag) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_DONE.getKey());
            String status = appRemRegInfo.getString("movestatus");
            // When the whole form reaches VALID_DONE, movestatus values "A" and "B" are cleared.
            // Any other value, such as "C" written by updateAppRemMobCom, is kept.
            if (HRStringUtils.equals(status,"A") || HRStringUtils.equals(status,"B")) {
                appRemRegInfo.set("movestatus", null);
            }
            appRemRegServiceHelper.updateOne(appRemRegInfo);
        }
    }

    /**
     * Each element runs the full single-row rollup, so the siblings and parent are reloaded once
     * per element rather than once per list.
     */
    public void updateAppRemValidWait(List<DynamicObject> appRemInfoList) {
        appRemInfoList.forEach(this::updateAppRemValidWait);
    }

    /**
     * Same save-then-reload pattern as updateAppRemEffect, but a sibling counts if it is either
     * VALID_WAIT or VALID_DONE. For example, siblings {WAIT, DONE} set the parent to VALID_WAIT,
     * while a sibling in any other status leaves the parent untouched.
     */
    public void updateAppRemValidWait(DynamicObject appRemInfo) {
        appRemInfo.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
        appRemServiceHelper.updateOne(appRemInfo);
        LOG.info("updateAppRemValidWait appRemInfo validstatus:{}, appRemId:{}",
                AppRemValidStatusEnum.VALID_WAIT.getKey(), appRemInfo.getPkValue());
        Long appRemRegId = appRemInfo.getLong("appremregid");
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        // 已待生效
        boolean flag = true;
        for (DynamicObject dynamicObject : appRemInfos) {
            String validStatus = dynamicObject.getString("validstatus");
            if (!AppRemValidStatusEnum.VALID_WAIT.getKey().equals(validStatus) &&
                    !AppRemValidStatusEnum.VALID_DONE.getKey().equals(validStatus)) {
                LOG.info("updateAppRemValidWait appRemInfo validstatus is not wait validstatus:{}, appRemId:{}",dynamicObject.getString("validstatus"),dynamicObject.getPkValue());
                flag = false;
            }
        }
        if (flag) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
            appRemRegServiceHelper.updateOne(appRemRegInfo);
        }
    }

    /**
     * Values that already reached APPREM_DONE or VALID_DONE are kept. Every other value becomes
     * the matching STOP value, first on the parent and then on each child found through the
     * parent's id.
     */
    public void updateAppRemTermination(DynamicObject appRemRegInfo) {
        // 终止时，未完成的都改为终止
        if (!AppRemStatusEnum.APPREM_DONE.getKey().equals(appRemRegInfo.getString("appremstatus"))) {
            appRemRegInfo.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
        }
        if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(appRemRegInfo.getString("validstatus"))) {
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
        }
        appRemRegServiceHelper.updateOne(appRemRegInfo);
        DynamicObject[] appRemInfos = QUERY_SERVICE
                .getAppRemInfos(Long.valueOf(appRemRegInfo.getLong("id")));
        for (DynamicObject appRemDynObj : appRemInfos) {
            if (!AppRemStatusEnum.APPREM_DONE.getKey()
                    .equals(appRemDynObj.getString("appremstatus"))) {
                appRemDynObj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            if (!AppRemValidStatusEnum.VALID_DONE.getKey()
                    .equals(appRemDynObj.getString("validstatus"))) {
                appRemDynObj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    /**
     * 更新当前人员
     *
     * @param appRemRegId  免审申请单ID
     * @param appRemPerId 当前人员ID
     */
    public void updateAppRemPer(Long appRemRegId, Long appRemPerId) {
        // Overwrites appremper on every child of the form unconditionally; an empty child set
        // makes this a no-op save.
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        for (DynamicObject appRemDynObj : appRemInfos) {
            appRemDynObj.set("appremper", appRemPerId);
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    /**
     * 获取拟聘免审-申请单信息是否已完成或已终止
     *
     * @param appRemRegId 拟聘免审申请单主键
     * @return 是否已完成或已终止
     */
    public boolean getAppRemIsComTer(Long appRemRegId) {
        // Returns true as soon as any one child has appremstatus "C" or "D" (the loop keeps going,
        // but the result cannot change back). With no children it returns false.
        boolean flag = false;
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        for (DynamicObject dynamicObject : appRemInfos) {
            if ("C".equals(dynamicObject.getString("appremstatus")) || "D".equals(dynamicObject.getString("appremstatus"))) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Sets movestatus "C" on each listed form and saves them in one batch; the single-id overload
     * below does the same for one form through updateDataOne.
     */
    public void updateAppRemMobCom(List<Long> appRemRegIds) {
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        for (DynamicObject appRemRegInfo : appRemRegInfos) {
            appRemRegInfo.set("movestatus", "C");
        }
        appRemRegServiceHelper.update(appRemRegInfos);
    }

    public void updateAppRemMobCom(Long appRemRegId) {
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
        appRemRegInfo.set("movestatus", "C");
        appRemRegServiceHelper.updateDataOne(appRemRegInfo);
    }

    /**
     * Copies the PositionInfo values into the "m"-prefixed fields of the form, sets movestatus "B"
     * and saves. That "B" is later cleared by updateAppRemEffect once all children are VALID_DONE.
     */
    public void updateAppRemMobInfo(PositionInfo positionInfo) {
        LOG.info("AppRemReg.updateAppRemMobInfo.positionInfo{}",
                SerializationUtils.toJsonString(positionInfo));
        DynamicObject appRemRegInfo = QUERY_SERVICE
                .getAppRemRegInfo(positionInfo.getAppRemRegId());
        appRemRegInfo.set("mcompany", positionInfo.getCompany());
        appRemRegInfo.set("morg", positionInfo.getOrg());
        appRemRegInfo.set("mpostpattern", positionInfo.getPostPattern());

        appRemRegInfo.set("mposition", positionInfo.getPosition());
        appRemRegInfo.set("mstposition", positionInfo.getStPosition());
        appRemRegInfo.set("mjob", positionInfo.getJob());

        appRemRegInfo.set("acttrandate", positionInfo.getActTranDate());
        appRemRegInfo.set("movestatus", "B");
        appRemRegInfo.set("mjobgrade", positionInfo.getJobGrade());
        appRemRegInfo.set("mjoblevel", positionInfo.getJobLevel());
        appRemRegInfo.set("mcadrecategory", positionInfo.getCadreCategory());
        appRemRegServiceHelper.updateOne(appRemRegInfo);
    }

    /**
     * Runs in two phases. First, the "p"-prefixed position fields are copied from each EffectInfo
     * and saved. Then the forms are reloaded, hidden positions are created for non-"1" patterns,
     * the resulting pposition ids are written back into the caller's EffectInfo objects, and the
     * forms are saved again. Callers therefore see updated positions in the list they passed in.
     */
    public void updateAppRemPendingInfo(List<EffectInfo> effectInfos) {
        List<Long> appRemRegIds = effectInfos.stream().map(EffectInfo::getAppRemRegId)
                .collect(Collectors.toList());
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        for (EffectInfo effectInfo : effectInfos) {
            for (DynamicObject appRemRegInfo : appRemRegInfos) {
                // Every EffectInfo is compared with every loaded form. An EffectInfo without
                // PositionInfo is skipped, leaving that form's "p" fields as stored.
                if (effectInfo.getAppRemRegId().longValue() == appRemRegInfo
                        .getLong("id") && effectInfo.getPositionInfo() != null) {
                    appRemRegInfo.set("pcompany", effectInfo.getPositionInfo().getCompany());
                    appRemRegInfo.set("porg", effectInfo.getPositionInfo().getOrg());
                    appRemRegInfo.set("ppostpattern", effectInfo.getPositionInfo().getPostPattern());

                    appRemRegInfo.set("pposition", effectInfo.getPositionInfo().getPosition());
                    appRemRegInfo.set("pstposition", effectInfo.getPositionInfo().getStPosition());
                    appRemRegInfo.set("pjob", effectInfo.getPositionInfo().getJob());
                }
            }
        }
        LOG.info("AppRemRegApp.updateAppRemPendingInfo.before.effectInfos:{}",
                SerializationUtils.toJsonString(effectInfos));
        appRemRegServiceHelper.update(appRemRegInfos);

        // 非岗位用工方式先生成暗岗
        DynamicObject[] appRemRegPosInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        appRemRegPosInfos = penPositionAddDarkPosition(appRemRegPosInfos);

        for (EffectInfo effectInfo : effectInfos) {
            for (DynamicObject appRemRegInfo : appRemRegPosInfos) {
                // Only forms whose pending post pattern is not "1" received a hidden position, so
                // only their EffectInfo position is replaced.
                if (!appRemRegInfo.getString("ppostpattern").equals("1") && effectInfo.getAppRemRegId().longValue() == appRemRegInfo
                        .getLong("id") && effectInfo.getPositionInfo() != null) {
                    LOG.info("AppRemRegApp.updateAppRemPendingInfo.FIELD_PPOSITION:{}",
                            appRemRegInfo.get("pposition"));
                    // A form with no pposition after the hidden-position step writes 0L into the
                    // EffectInfo rather than null.
                    effectInfo.getPositionInfo().setPosition(appRemRegInfo.get("pposition") != null ? appRemRegInfo.getLong("pposition") : 0L);
                }
            }
        }
        LOG.info("AppRemRegApp.updateAppRemPendingInfo.after.effectInfos:{}",
                SerializationUtils.toJsonString(effectInfos));

        appRemRegServiceHelper.update(appRemRegPosInfos);
    }

    /**
     * Runs in two stages. The child rows get their effect date, and each EffectInfo is filled with
     * the parent id, entry id, type and employee id taken from its matched child. The second stage
     * depends on those filled values, which is why the parent ids are only collected after the
     * first loop.
     */
    public void updateEffectDateInfo(List<EffectInfo> effectInfos) {
        // 拟聘-申请单更新实际生效日期
        List<Long> appRemIds = effectInfos.stream().map(EffectInfo::getAppRemId)
                .collect(Collectors.toList());
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfosById(appRemIds);
        for (DynamicObject appRemInfo : appRemInfos) {
            for (EffectInfo effectInfo : effectInfos) {
                if (appRemInfo.getLong("id") == effectInfo.getAppRemId().longValue()) {
                    appRemInfo.set("effectdate", effectInfo.getEffectDate());
                    // 免审-申请单
                    effectInfo.setAppRemRegId(appRemInfo.getLong("appremregid"));
                    //审批行id
                    effectInfo.setEntId(appRemInfo.getLong("appremregentid"));
                    effectInfo.setAppRemType(appRemInfo.getString("appremtype"));
                    //员工id
                    effectInfo.setEmployee(
                            appRemInfo.getDynamicObject("employee") != null ? appRemInfo
                                    .getDynamicObject("employee").getLong("id") : 0L);

                }
            }
        }
        appRemServiceHelper.update(appRemInfos);
        // 拟聘-申请单更新实际生效日期----免审-申请单
        List<Long> appRemRegIds = effectInfos.stream().map(EffectInfo::getAppRemRegId)
                .collect(Collectors.toList());
        DynamicObject[] appRemRegInfo = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        for (DynamicObject appRemDynObj : appRemRegInfo) {
            // getAppRemEffInfo returns the first EffectInfo for this parent, so when several
            // EffectInfos share one form only the first one's entry and date are applied here.
            EffectInfo effectInfo = getAppRemEffInfo(appRemDynObj.getLong("id"), effectInfos);
            if (effectInfo != null) {
                // Type "1" writes the actual effect date into the aentryentity row, any other type
                // into the rentryentity row; in both cases the row is chosen by the entry id
                // copied from the child.
                if ("1".equals(effectInfo.getAppRemType())) {
                    DynamicObjectCollection dynObjColl = appRemDynObj
                            .getDynamicObjectCollection("aentryentity");
                    dynObjColl.stream()
                            .filter(dyn -> dyn.getLong("id") == effectInfo.getEntId().longValue())
                            .forEach(dyn -> dyn.set("aacteffdate", effectInfo.getEffectDate()));
                } else {
                    DynamicObjectCollection dynObjColl = appRemDynObj
                            .getDynamicObjectCollection("rentryentity");
                    dynObjColl.stream()
                            .filter(dyn -> dyn.getLong("id") == effectInfo.getEntId().longValue())
                            .forEach(dyn -> dyn.set("racteffdate", effectInfo.getEffectDate()));
                }
            }
        }
        appRemRegServiceHelper.update(appRemRegInfo);
    }

    /**
     * Linear search returning the first EffectInfo whose parent id equals the given one, or null
     * when none does.
     */
    private EffectInfo getAppRemEffInfo(Long appRemRegId,
                                        List<EffectInfo> effectInfos) {
        for (EffectInfo effectInfo : effectInfos) {
            if (appRemRegId.equals(effectInfo.getAppRemRegId())) {
                return effectInfo;
            }
        }
        return null;
    }

    @ExcludeGeneratedReport
    public void updateAssNumberId(Long appRemRegId, Long appRemPerId) {
        Long perRemId = QUERY_SERVICE.getPerRemInfo(appRemPerId);
        if (perRemId != null) {
            DynamicObject appInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appInfo.set("assnumberid", perRemId);
            DynamicObject remInfo = QUERY_SERVICE.getAppRemRegInfo(perRemId);
            remInfo.set("assnumberid", appRemRegId);
            appRemRegServiceHelper.update(new DynamicObject[]{appInfo, remInfo});
        }

    }

    /**
     * Deletes every child row of the form in one filter-based delete, using a helper created per
     * call.
     */
    public void deleteAppRemInfo(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        hrBaseServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }

    @ExcludeGeneratedReport
    public List<DynamicObject> proPositionAddDarkPosition(List<DynamicObject> appDyn) {
        for (DynamicObject dyn : appDyn) {
            String posType = dyn.getString("apostpattern");
            if (HRStringUtils.isEmpty(posType) || HRStringUtils.equals(posType, "1")) {
                continue;
            }
            List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(16);
            DynamicObjectCollection aEntryEntity = dyn.getDynamicObjectCollection("aentryentity");
            for (DynamicObject entryEntity : aEntryEntity) {
                Map<String, Object> paramMap = buildDispatchInDarkPositionParam(dyn, entryEntity, posType);
                paramList.add(paramMap);
            }
            LOG.info("AppRemReg.proPositionAddDarkPosition.paramList{}",
                    SerializationUtils.toJsonString(paramList));
            Map<String, Object> result = null;

            if (HRStringUtils.equals(posType, "0")) {
                result = AppRemHBPMExternalService.invokerAddDarkPosition(paramList);
            }
            if (HRStringUtils.equals(posType, "2")) {
                result = AppRemHBPMExternalService.invokerAddDarkPositionByJob(paramList);
            }
            if (result != null && result.get("data") != null) {
                // Results are matched to entries by position: element i must belong to entry i,
                // and a list shorter than the entry count makes get throw
                // IndexOutOfBoundsException.
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");
                int index = 0;
                for (DynamicObject entryEntity : aEntryEntity) {
                    Map<String, Object> map = resultList.get(index);
                    entryEntity.set("aposition", map.get("position"));
                    index++;
                }
            }
            LOG.info("AppRemReg.proPositionAddDarkPosition.Result{}", result);
            // The same collection object is set back after its rows were changed in place.
            dyn.set("aentryentity", aEntryEntity);
        }
        return appDyn;
    }

    @ExcludeGeneratedReport
    public DynamicObject[] penPositionAddDarkPosition(DynamicObject[] appDyn) {
        LOG.info("AppRemRegApp.penPositionAddDarkPosition.appDyn:{}",
                SerializationUtils.toJsonString(appDyn));
        for (DynamicObject dyn : appDyn) {
            String posType = dyn.getString("ppostpattern");
            if (StringUtils.isEmpty(posType) || posType.equals("1")) {
                continue;
            }
            List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(1);
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("user", dyn.getDynamicObject("hrperson").getLong("id"));
            paramMap.put("effect", dyn.getDate("acttrandate"));
            // Pattern "0" sends standardposition and "2" sends job; for example, pattern "2" with
            // a pjob gives {user, effect, job, org}.
            if (posType.equals("0")) {
                LOG.info("AppRemRegApp.penPositionAddDarkPosition.field_pstposition:{}",
                        dyn.get("pstposition"));
                paramMap.put("standardposition", dyn.getDynamicObject("pstposition") != null ? dyn.getDynamicObject(
                        "pstposition").getLong("id") : 0L);
            } else if (posType.equals("2")) {
                LOG.info("AppRemRegApp.penPositionAddDarkPosition.field_pjob:{}",
                        dyn.get("pjob"));
                paramMap.put("job", dyn.getDynamicObject("pjob") != null ? dyn.getDynamicObject("pjob").getLong("id") : 0L);
            }
            paramMap.put("org", dyn.getDynamicObject("porg") !=
                    null ? dyn.getDynamicObject("porg").getLong("id") : 0L);
            paramList.add(paramMap);
            LOG.info("AppRemReg.proPositionAddDarkPosition.paramList{}",
                    SerializationUtils.toJsonString(paramList));
            Map<String, Object> result = null;

            if (posType.equals("0")) {
                result = AppRemHBPMExternalService.invokerAddDarkPosition(paramList);
            }
            if (posType.equals("2")) {
                result = AppRemHBPMExternalService.invokerAddDarkPositionByJob(paramList);
            }
            if (result != null && result.get("data") != null) {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");
                Map<String, Object> map = resultList.get(0);
                dyn.set("pposition", map.get("position"));
            }
            LOG.info("AppRemReg.penPositionAddDarkPosition.Result{}", result);
        }
        return appDyn;
    }

    /**
     * 调配单在途调动
     *
     * @param appDyn
     * @return
     */
    @ExcludeGeneratedReport
    public DynamicObject mobilizeAddDarkPosition(DynamicObject appDyn) {
        // Same single-request flow using the "m"-prefixed fields. The forms are returned unchanged
        // when mpostpattern is empty or "1", otherwise after mposition is set from the first
        // result element.
        String posType = appDyn.getString("mpostpattern");
        if (StringUtils.isEmpty(posType) || posType.equals("1")) {
            return appDyn;
        }
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(1);
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("user", appDyn.getDynamicObject("hrperson").getLong("id"));
        paramMap.put("effect", appDyn.getDate("acttrandate"));
        if (posType.equals("0")) {
            paramMap.put("standardposition", appDyn.getLong("mstposition"));
        } else if (posType.equals("2")) {
            paramMap.put("job", appDyn.getLong("mjob"));
        }
        paramMap.put("org", appDyn.getLong("morg"));

        paramList.add(paramMap);
        LOG.info("AppRemReg.mobilizeAddDarkPosition.paramList{}",
                SerializationUtils.toJsonString(paramList));
        Map<String, Object> result = null;

        if (posType.equals("0")) {
            result = AppRemHBPMExternalService.invokerAddDarkPosition(paramList);
        }
        if (posType.equals("2")) {
            result = AppRemHBPMExternalService.invokerAddDarkPositionByJob(paramList);
        }
        if (result != null && result.get("data") != null) {
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");
            Map<String, Object> map = resultList.get(0);
            appDyn.set("mposition", map.get("position"));
        }
        LOG.info("AppRemReg.mobilizeAddDarkPosition.Result{}", result);
        return appDyn;
    }

    /**
     * 构造入参
     *
     * @param appDyn
     * @param entityDyn
     * @param posPatter
     * @return
     */
    @ExcludeGeneratedReport
    private Map<String, Object> buildDispatchInDarkPositionParam(DynamicObject appDyn,
                                                                 DynamicObject entityDyn, String posPatter) {
        // Unlike the pending variant there are no null guards: hrperson, astposition or ajob (by
        // pattern) and aorg must all be present on the row.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("user", appDyn.getDynamicObject("hrperson").getLong("id"));
        paramMap.put("effect", entityDyn.getDate("aacteffdate"));
        if (posPatter.equals("0")) {
            paramMap.put("standardposition", entityDyn.getDynamicObject("astposition").getLong("id"));
        } else if (posPatter.equals("2")) {
            paramMap.put("job", entityDyn.getDynamicObject("ajob").getLong("id"));
        }
        paramMap.put("org", entityDyn.getDynamicObject("aorg").getLong("id"));
        return paramMap;
    }

    /**
     * Registers 20 field/entry pairs, five fields for each of the four entry collections i, r, a
     * and c. updateVid hands them to UpdateVidService together with the forms.
     */
    private void initUpdateVidProperties() {
        updateVidProperties = new ArrayList<>(30);
        // 任职经历
        updateVidProperties.add(
                new UpdateVidEntryBDProp("icompany", "ientryentity")
        );
        updateVidProperties.add(new UpdateVidEntryBDProp("iorg", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("iposition", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("istposition", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ijob", "ientryentity"));
        // 免职
        updateVidProperties.add(new UpdateVidEntryBDProp("rcompany", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rorg", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rposition", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rstposition", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rjob", "rentryentity"));
        // 拟聘
        updateVidProperties.add(new UpdateVidEntryBDProp("acompany", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("aorg", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("aposition", "aentryentity"));
        updateVidProperties
                .add(new UpdateVidEntryBDProp("astposition", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ajob", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ccompany", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("corg", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("cposition", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("cstposition", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("cjob", "centryentity"));
    }

    /**
     * UpdateVidService is a shared singleton; this method only supplies the property list built at
     * construction and the forms to process.
     */
    public void updateVid(DynamicObject[] appRemRegDOArr) {
        UpdateVidService service = UpdateVidService.getInstance();
        service.updateVid(updateVidProperties, appRemRegDOArr);
    }

    /**
     * Saves the given forms as they are, with no field changes.
     */
    public void batchUpdateAll(DynamicObject[] dynamicObjects) {
        appRemRegServiceHelper.update(dynamicObjects);
    }

    /**
     * Stamps each form with the current date and user. Unlike updateAppRemTermination, only
     * APPREM_ONGOING is turned into APPREM_STOP on both parent and child. The parent's validstatus
     * stops unless it is DONE, but a child's validstatus stops only when it is VALID_WAIT. For
     * example, a child with an empty validstatus keeps it.
     */
    public void updateAppRemTerminations(DynamicObject[] appRemRegInfos) {
        Long userId = RequestContext.get().getCurrUserId();
        Arrays.stream(appRemRegInfos).forEach(obj -> {
            obj.set("terminationdate", new Date());
            obj.set("terminator", userId);
            if (AppRemStatusEnum.APPREM_ONGOING.getKey().equals(obj.getString("appremstatus"))) {
                obj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(obj.getString("validstatus"))) {
                obj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        });
        appRemRegServiceHelper.update(appRemRegInfos);
        List<Long> appRemRegIds = Arrays.stream(appRemRegInfos).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegIds);
        for (DynamicObject appRemDynObj : appRemInfos) {

            if (AppRemStatusEnum.APPREM_ONGOING.getKey()
                    .equals(appRemDynObj.getString("appremstatus"))) {
                appRemDynObj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            if (AppRemValidStatusEnum.VALID_WAIT.getKey().equals(appRemDynObj.getString("validstatus"))) {
                appRemDynObj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    @ExcludeGeneratedReport
    public void terminateAppRemWithEmployeeId(Long employeeId) {
        //查询该员工的拟聘免审申请单
        DynamicObject[] appRemRegInfosWithPersonId = QUERY_SERVICE.getAppRemRegInfosWithEmployeeId(employeeId);
        // Each of the employee's forms is terminated through the application service with
        // TERMINATE_DEPART.
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
        for (DynamicObject dynamicObject : appRemRegInfosWithPersonId) {
            appRemRegApplicationService.updateAppRemRegTermination(dynamicObject, AppRemTerminateTypeEnum.TERMINATE_DEPART);
        }
    }

    /**
     * 自动终止该人员其他全职的拟聘免审申请单
     * @param personId
     * @param selfRegId
     */
    public void checkExistFullTimeAppRemWithPersonId(Long personId, Long selfRegId) {
        //查询该人员除当前单据外的全职拟聘免审申请单
        List<Long> fullTimeAppRemInfosWithPersonId = QUERY_SERVICE.getFullTimeAppRemRegInfosWithPersonId(personId, selfRegId);
        // The query already excludes selfRegId; each remaining form is reloaded by id and
        // terminated with TERMINATE_AUTOMATIC.
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
        for (Long fllTimeAppRemInfoId : fullTimeAppRemInfosWithPersonId) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(fllTimeAppRemInfoId);
            appRemRegApplicationService.updateAppRemRegTermination(appRemRegInfo, AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC);
        }
    }

    /**
     * Chooses the name field by post pattern ("0" stposition, "1" position, anything else job) and
     * returns that reference's name. If the pattern or reference is empty, it falls back to the
     * cadre category name of the form's first aentryentity row, returning null when the form,
     * entries or category are missing.
     */
    public String getAppRemJobInfo(DynamicObject appRemInfo, Long appRemRegId) {
        Object postPatternObj = appRemInfo.get("postpattern");
        if (!HRObjectUtils.isEmpty(postPatternObj)) {
            String fieldChoose;
            String postPattern = (String) postPatternObj;
            if (kd.bos.dataentity.utils.StringUtils.equals(postPattern, "0")) {
                fieldChoose = "stposition";
            } else if (kd.bos.dataentity.utils.StringUtils.equals(postPattern, "1")) {
                fieldChoose = "position";
            } else {
                fieldChoose = "job";
            }

            DynamicObject dynamicObject = appRemInfo.getDynamicObject(fieldChoose);
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                return dynamicObject.getString("name");
            }
        }

        DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemRegId);
        if (appRemRegInfo == null) {
            return null;
        }

        DynamicObjectCollection collection = appRemRegInfo.getDynamicObjectCollection("aentryentity");
        if (collection.isEmpty()) {
            return null;
        }

        DynamicObject positionEntry = collection.get(0);
        DynamicObject cadreCategory = positionEntry.getDynamicObject("acadrecategory");
        if (cadreCategory != null) {
            return cadreCategory.getString("name");
        } else {
            return null;
        }
    }

    /**
     * Maps the configured radiogroup onto "1" or "0". "1" gives "1" and "2" gives "0". "3" gives
     * "1" when the bill matches any configured scene. Any other value, including null, inverts
     * that, so a matching bill gives "0". For example, radiogroup "4" with a matching bill returns
     * "0".
     */
    public String getAppRemRegAffairstype(DynamicObject bill) {
        DynamicObject config = affairsConfigService.getConfig();
        String radiogroup = config.getString("radiogroup");
        String result = "1";
        if (HRStringUtils.equals("1", radiogroup)) {
            result = "1";
        } else if (HRStringUtils.equals("2", radiogroup)) {
            result = "0";
        } else if (HRStringUtils.equals("3", radiogroup)) {
            boolean judge = judgeFromConfig(config, bill);
            if (judge) {
                result = "1";
            } else {
                result = "0";
            }
        } else {
            boolean judge = judgeFromConfig(config, bill);
            if (!judge) {
                result = "1";
            } else {
                result = "0";
            }
        }
        return result;
    }

    @ExcludeGeneratedReport
    private boolean judgeFromConfig(DynamicObject config, DynamicObject bill) {
        // Each scene's JSON condition is parsed into a FilterCondition and turned into a QFilter
        // for the bill's entity type, then evaluated against the bill. Scenes that yield no filter
        // are skipped, and the first matching scene ends the loop.
        DynamicObjectCollection senceColl = config.getDynamicObjectCollection("sence");
        for (DynamicObject sence : senceColl) {
            String condition = sence.getString("condition");
            FilterCondition filterCondition = (FilterCondition) SerializationUtils
                    .fromJsonString(condition, FilterCondition.class);
            MainEntityType entityType = EntityMetadataCache
                    .getDataEntityType(bill.getDynamicObjectType().toString());
            QFilter qFilter = PermCommonUtil.getQFilterFromFilterCondition(entityType,
                    filterCondition);
            if (qFilter != null) {
                // The returned Boolean is unboxed by the if below.
                Boolean result = JudgeFilterServiceHelper.judgeFilter(bill, qFilter);
                if (result) {
                    // 单据符合任一场景条件即返回
                    return true;
                }
            }
        }
        return false;
    }

    public void updateAppPositionInfo4DispBatch(List<DynamicObject> dynamicObjects) {
        // Saves the given child rows directly, without loading or merging any stored values.
        appRemServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * Returns the ids of all child rows belonging to the given forms, in query order; an empty set
     * yields whatever the "in" filter returns for no values.
     */
    public List<Long> getAppremIdByAppremregIds(Set<Long> appremregIds) {
        DynamicObject[] query = appRemServiceHelper.query("id,appremregid",
                new QFilter("appremregid", "in", appremregIds).toArray());
        return Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> getAppremregIdByOutPersonId(Long appremperId) {
        DynamicObject[] objects = appRemRegServiceHelper.query("id,appremper",
                new QFilter("appremper", "=", appremperId).toArray());
        return Arrays.stream(objects).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 流程展示查询
     *
     * @param appRemRegId
     * @return
     */
    public WFFlowNode getShowWFFlowNodeWithAppRemRegBillId(Long appRemRegId) {
        // 获取拟聘申请与拟聘免审单据ID，未生成拟聘和免审申请单不展示流程进度，
        AppRemRegQueryService service = ServiceFactory.getService(AppRemRegQueryService.class);
        // Returns null before touching the workflow when the form has neither appointment nor
        // removal records.
        DynamicObject[] appInfos = service.getAppInfos(appRemRegId);
        DynamicObject[] remInfos = service.getRemInfos(appRemRegId);

        if (ArrayUtils.isEmpty(appInfos) && ArrayUtils.isEmpty(remInfos)) {
            return null;
        }
        DynamicObject[] allInfos = (DynamicObject[]) ArrayUtils.addAll(appInfos, remInfos);
        // 补生成缺失的任务节点实例
        initInfoHandle(allInfos);
        WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);
        WorkFlowManageApplicationService workFlowService = ServiceFactory.getService(WorkFlowManageApplicationService.class);
        // Computed once over both record kinds and passed to both branches, so the appointment and
        // removal trees are reset against the same set.
        List<Long> frontActivityInProgress = workFlowService.getFrontActivityInProgressOrTerminate(allInfos);

        WFFlowNode appFlowNode = null, remFlowNode = null;
        if (!ArrayUtils.isEmpty(appInfos)) {
            List<DynamicObject> appObjects = Lists.newArrayList(appInfos);
            List<WFFlowNode> appFlowNodes = workFlowExternalService.queryWFFlowNodes(appObjects);
            if (!CollectionUtils.isEmpty(appFlowNodes)) {
                // Node details are filled before merging, so the merged node keeps the page, type
                // and position entries of its parts.
                setWorkFlowNodeInfos(appFlowNodes, appRemRegId);
                appFlowNode = workFlowService.mergeFlowNodeWithSameType(appFlowNodes, 1);
                // 过滤掉 单据提交节点和网关节点
                workFlowService.removeSubmitAndGateWayNode(appFlowNode);
                workFlowService.resetFlowNodeStatusForConsistentProgress(appFlowNode, frontActivityInProgress);

            }
        }

        if (!ArrayUtils.isEmpty(remInfos)) {
            List<DynamicObject> remObjects = Lists.newArrayList(remInfos);
            List<WFFlowNode> remFlowNodes = workFlowExternalService.queryWFFlowNodes(remObjects);
            if (!CollectionUtils.isEmpty(remFlowNodes)) {
                setWorkFlowNodeInfos(remFlowNodes, appRemRegId);
                remFlowNode = workFlowService.mergeFlowNodeWithSameType(remFlowNodes, 1);
                // 过滤掉 单据提交节点和网关节点
                workFlowService.removeSubmitAndGateWayNode(remFlowNode);
                workFlowService.resetFlowNodeStatusForConsistentProgress(remFlowNode, frontActivityInProgress);

            }
        }

        WFFlowNode showFlowNode;
        // Both trees are merged into one when both exist; otherwise whichever exists is shown, and
        // null is returned when neither produced nodes.
        if (appFlowNode != null && remFlowNode != null) {
            // 全部流程
            List<WFFlowNode> wfFlowNode = Lists.newArrayList(appFlowNode, remFlowNode);
            showFlowNode = workFlowService.mergeFlowNodeWithDifferentType(wfFlowNode);
        } else if (appFlowNode != null) {
            // 只有拟聘流程
            showFlowNode = appFlowNode;
        } else if (remFlowNode != null) {
            // 只有免审流程
            showFlowNode = remFlowNode;
        } else {
            // 流程都为空，不展示明细页
            LOG.error("ShowFlowPlugin all flownode is null");
            return null;
        }
        return showFlowNode;
    }

    /**
     * 生成任职名称
     *
     * @param appremregIds
     * @return map<appremregid, map<apositionname, String>>
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds) {
        // Defaults allPos to false, which applies the 1010 category filter to appointment names
        // and enables the resume string.
        return generatePositionName(appremregIds, false);
    }

    /**
     * 生成任职名称
     *
     * @param appremregIds
     * @return map<appremregid, map<apositionname, String>>
     * @param allPos  是否所有类型
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds, boolean allPos) {
        // Groups the child rows by parent id and indexes the parents by id. For each requested id
        // it then builds a name map, which may be replaced wholesale by an extension plugin.
        DynamicObject[] appremInfos = QUERY_SERVICE.getAppRemInfos(appremregIds);
        Map<Long, List<DynamicObject>> appRemMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject apprem : appremInfos) {
            Long appremId = apprem.getLong("appremregid");
            List<DynamicObject> appremList = appRemMap.get(appremId);
            // The list is created on first sight of a parent id and put back on every row, so all
            // rows of one parent end up in one list.
            if (HRCollUtil.isEmpty(appremList)) {
                appremList = Lists.newArrayListWithExpectedSize(16);
            }
            appremList.add(apprem);
            appRemMap.put(appremId, appremList);
        }

        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appremregIds);
        // Collectors.toMap throws IllegalStateException if two loaded forms share an id.
        Map<Long, DynamicObject> appremRegMap = Arrays.stream(appRemRegInfos)
                .collect(Collectors.toMap(appremInfo -> appremInfo.getLong("id"), appremInfo -> appremInfo));

        // result是最终返回的结果
        Map<Long, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);

        for (Long appremregId : appremregIds) {
            DynamicObject appRemReg = appremRegMap.get(appremregId);

            // 申请单拟聘/免审信息
            List<DynamicObject> appRems = appRemMap.get(appremregId);

            // 任职名称
            Map<String, String> nameMap = Maps.newHashMapWithExpectedSize(16);

            // Always uses the single-argument overload, so the current name keeps the 1010 filter
            // whatever allPos is.
            String currentPositionName = getCurrentPositionName(appRemReg);
            if (HRCollUtil.isNotEmpty(appRems)) {
                // 拟聘信息
                List<DynamicObject> appotins = appRems.stream().filter(this::isAppoint).collect(Collectors.toList());
                // 免审信息
                List<DynamicObject> removes = appRems.stream().filter(apprem1 -> !isAppoint(apprem1)).collect(Collectors.toList());

                // 免审信息
                String removePositionName = getRemovePositionName(removes);
                // 拟聘信息
                String appointPositionName = getAppointPositionName(appotins, allPos);

                // 履历信息
                if (!allPos) {
                    // hasEffectDate runs one soecadm_waitdisp query per appointment row.
                    List<DynamicObject> currs = appotins.stream().filter(this::hasEffectDate).collect(Collectors.toList());
                    List<DynamicObject> apps = appotins.stream().filter(dyn -> !hasEffectDate(dyn)).collect(Collectors.toList());
                    // The resume covers appointment rows that already have an actual effect date
                    // but whose validstatus is still "0" or empty.
                    List<DynamicObject> unValid = currs.stream().filter(this::isNotValid).collect(Collectors.toList());
                    String resumeString = getResumeString(unValid);
                    // 是否补录数据
                    boolean isAddRecord = appRemReg.getBoolean("isaddrecord");
                    // Forms marked as added records get no resumepositionname key at all.
                    if (!isAddRecord) {
                        nameMap.put("resumepositionname", resumeString);
                    }
                }

                // apositionname and rpositionname are present only when the form has child rows;
                // cpositionname is always present.
                nameMap.put("apositionname", appointPositionName);
                nameMap.put("rpositionname", removePositionName);
            }
            nameMap.put("cpositionname", currentPositionName);
            result.put(appremregId, nameMap);
        }

        PluginProxy<IGeneratePersonNameService> pluginProxy =
                PluginProxy.create(IGeneratePersonNameService.class,
                        "kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService#generateAppRemPositionName");
        // If a plugin is registered and returns a non-null map, that map replaces the whole
        // computed result; otherwise the computed result is returned.
        List<Map<Long, Map<String, String>>> maps =
                pluginProxy.callReplaceIfPresent(extPlugin -> {
                    IGeneratePersonNameService plugin = (IGeneratePersonNameService) extPlugin;
                    if (plugin != null) {
                        return plugin.generatePositionName(appremregIds, allPos);
                    }
                    return null;
                });

        if (HRCollUtil.isNotEmpty(maps)) {
            if (maps.get(0) != null) {
                return maps.get(0);
            }
        }
        return result;
    }


    /**
     * 生成履历字符串
     *
     * @param unValid
     */
    public String getResumeString(List<DynamicObject> unValid) {
        // Builds one Experience per row. The start date is the "yyyy.MM" of the row's actual
        // effect date in soecadm_waitdisp (empty if none), and the end value is the fixed
        // "2999.12". The position name follows the same pattern choice as elsewhere, and the post
        // type id is passed as a string. AppointUtils turns these into lines, each followed by the
        // platform line separator, including a trailing one: two lines give "a" + sep + "b" + sep.
        List<Experience> experienceList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject apprem : unValid) {
            //履历的经历起始日期默认取实际生效日期
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_waitdisp");
            QFilter qFilter = new QFilter("appremid", "=", apprem.getLong("id"));
            DynamicObject dyn = serviceHelper.queryOne("actuallyeffectdate", new QFilter[]{qFilter});
            String startDateTime = "";
            if(!HRObjectUtils.isEmpty(dyn)){
                Date actuallyeffectdate = dyn.getDate("actuallyeffectdate");
                startDateTime = HRDateTimeUtils.format(actuallyeffectdate, "yyyy.MM");
            }
            String postpattern = apprem.getString("postpattern");
            String positionName = "";
            if (HRStringUtils.equals("1", postpattern)) {
                positionName = apprem.getString("position.name");
            } else if(HRStringUtils.equals("2", postpattern)){
                positionName = apprem.getString("job.name");
            } else {
                positionName = apprem.getString("stposition.name");
            }
            Experience empExperience = new Experience(
                    startDateTime,
                    "2999.12",
                    apprem.getString("company.name"),
                    apprem.getString("department.name"),
                    positionName,
                    String.valueOf(apprem.getLong("postype.id"))
                    );
            experienceList.add(empExperience);
        }
        // No education entries are supplied, so only the experiences built above are formatted.
        List<Experience> eduList = new ArrayList<>(10);
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduList);
        List<String> handleStr = AppointUtils.generateHandleStr(handleList);
        String separator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        for (String handle : handleStr) {
            sb.append(handle);
            sb.append(separator);
        }
        return sb.toString();
    }

    public String getCurrentPositionName(DynamicObject appRemReg) {
        return getCurrentPositionName(appRemReg, null, false);
    }

    public String getCurrentPositionName(long appRemRegId, boolean allPos) {
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
        return getCurrentPositionName(appRemRegInfo, null, allPos);
    }

    /**
     * Collects the form's current posts from ientryentity into a company→org→position map, keeping
     * only category 1010 unless allPos. When appointment rows are passed in currs, they are added
     * to the same map, so both appear in one combined string.
     */
    public String getCurrentPositionName(DynamicObject appRemReg, List<DynamicObject> currs, boolean allPos) {
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("ientryentity");

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject entry : iEntryEntity) {
            // 非全部任职时只取任职类型分类为 1010 的记录
            Long postType = entry.getLong("ipostype.postcategory.id");
            if (!allPos && !postType.equals(1010L)) {
                continue;
            }
            String company = entry.getString("icompany.name");
            String org = entry.getString("iorg.name");

            String position = entry.getString("iposition.name");
            String stdposition = entry.getString("istposition.name");
            String job = entry.getString("ijob.name");
            String postpattern = entry.getString("ipostpattern");

            if (HRStringUtils.equals(postpattern, "1")) {
                putNameMap(nameMap, company, org, position);
            } else if (HRStringUtils.equals(postpattern, "2")) {
                putNameMap(nameMap, company, org, job);
            } else {
                putNameMap(nameMap, company, org, stdposition);
            }
        }

        // 传入拟聘信息时一并拼接其任职名称
        if (HRCollUtil.isNotEmpty(currs)) {
            return getAppointPositionName(currs, false, nameMap);
        }

        return castNameMap2String(nameMap);
    }

    public String getRemovePositionName(List<DynamicObject> appremList) {

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject appRem : appremList) {
            // 只取任职类型分类为 1010 的记录
            Long postType = appRem.getLong("postype.postcategory.id");
            // Removal names always use the 1010 filter; the overload with isAllPos can lift it.
            if (!postType.equals(1010L)) {
                continue;
            }
            String company = appRem.getString("company.name");
            String org = appRem.getString("department.name");

            String position = appRem.getString("position.name");
            String stposition = appRem.getString("stposition.name");
            String job = appRem.getString("job.name");
            String postpattern = appRem.getString("postpattern");

            if (HRStringUtils.equals(postpattern, "1")) {
                putNameMap(nameMap, company, org, position);
            } else if (HRStringUtils.equals(postpattern, "2")) {
                putNameMap(nameMap, company, org, job);
            } else {
                putNameMap(nameMap, company, org, stposition);
            }
        }

        return castNameMap2String(nameMap);
    }

    /**
     * In this overload any pattern other than "1", including "0", uses the job name.
     */
    public String getRemovePositionName(List<DynamicObject> appremList, boolean isAllPos) {

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject appRem : appremList) {
            // 非全部任职时只取任职类型分类为 1010 的记录
            Long postType = appRem.getLong("postype.postcategory.id");
            if (!isAllPos && !postType.equals(1010L)) {
                continue;
            }
            String company = appRem.getString("company.name");
            String org = appRem.getString("department.name");

            String position = appRem.getString("position.name");
            String job = appRem.getString("job.name");
            String postpattern = appRem.getString("postpattern");

            if (HRStringUtils.equals(postpattern, "1")) {
                putNameMap(nameMap, company, org, position);
            } else {
                putNameMap(nameMap, company, org, job);
            }
        }

        return castNameMap2String(nameMap);
    }

    /**
     * Single-row form returns "" when the filter excludes it. Otherwise it appends the cadre
     * category in brackets, e.g. company "A", org "D", position "P", category "K" give "ADP(K)".
     */
    public String getRemovePositionName(DynamicObject appRem, boolean isAllPos) {

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);

        // 非全部任职时只取任职类型分类为 1010 的记录
        Long postType = appRem.getLong("postype.postcategory.id");
        if (!isAllPos && !postType.equals(1010L)) {
            return "";
        }
        String company = appRem.getString("company.name");
        String org = appRem.getString("department.name");

        String position = appRem.getString("position.name");
        String stposition = appRem.getString("stposition.name");
        String job = appRem.getString("job.name");
        String postpattern = appRem.getString("postpattern");

        if (HRStringUtils.equals(postpattern, "1")) {
            putNameMap(nameMap, company, org, position);
        } else if (HRStringUtils.equals(postpattern, "2")) {
            putNameMap(nameMap, company, org, job);
        } else {
            putNameMap(nameMap, company, org, stposition);
        }

        String positionNameSB = castNameMap2String(nameMap);
        String cadreCategory = appRem.getString("cadrecategory.name");
        if (StringUtils.isNotEmpty(cadreCategory)) {
            positionNameSB = positionNameSB.concat("(").concat(cadreCategory).concat(")");
        }
        return positionNameSB;
    }

    public String getAppointPositionName(List<DynamicObject> appremList, boolean allPos) {

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);

        return getAppointPositionName(appremList, allPos, nameMap);
    }

    public String getAppointPositionName(DynamicObject appRem, boolean allPos) {

        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);

        return getAppointPositionName( appRem,  allPos, nameMap);
    }

    /**
     * 单条任职名称获取
     * @param appRem
     * @param allPos
     * @param nameMap
     * @return
     */
    public String getAppointPositionName(DynamicObject appRem, boolean allPos, Map<String, Map<String, String>> nameMap) {

        Long postType = appRem.getLong("postype.postcategory.id");
        String appremmethod = appRem.getString("appremmethod");
        // 如果是任职，而且不是主职，那么返回空
        if (!allPos && !postType.equals(1010L)
                && HRStringUtils.equals(appremmethod,"1")) {
            return "";
        }

        String company = appRem.getString("company.name");
        String org = appRem.getString("department.name");

        String position = appRem.getString("position.name");
        String stposition = appRem.getString("stposition.name");
        String job = appRem.getString("job.name");
        String postpattern = appRem.getString("postpattern");

        if (HRStringUtils.equals(postpattern, "1")) {
            putNameMap(nameMap, company, org, position);
        }else if (HRStringUtils.equals(postpattern, "2")){
            putNameMap(nameMap, company, org, job);
        }else{
            putNameMap(nameMap, company, org, stposition);
        }
        String positionNameSB = castNameMap2String(nameMap);
        String cadreCategory = appRem.getString("cadrecategory.name");
        if (StringUtils.isNotEmpty(cadreCategory)) {
            positionNameSB = positionNameSB.concat("(").concat(cadreCategory).concat(")");
        }
        return positionNameSB;
    }

    /**
     * Fills the caller's map, so names from earlier calls (such as current posts) are merged into
     * the output. Patterns outside "1", "2" and "0" use the cadre category name as the position,
     * and no bracketed suffix is added here.
     */
    public String getAppointPositionName(List<DynamicObject> appremList, boolean allPos, Map<String, Map<String, String>> nameMap) {

        for (DynamicObject appRem : appremList) {
            Long postType = appRem.getLong("postype.postcategory.id");
            String appremmethod = appRem.getString("appremmethod");
            // 如果是任职，而且不是主职，那么跳过
            if (!allPos && !postType.equals(1010L)
                    && HRStringUtils.equals(appremmethod,"1")) {
                continue;
            }

            String company = appRem.getString("company.name");
            String org = appRem.getString("department.name");

            String position = appRem.getString("position.name");
            String stposition = appRem.getString("stposition.name");
            String job = appRem.getString("job.name");
            String postpattern = appRem.getString("postpattern");

            if (HRStringUtils.equals(postpattern, "1")) {
                putNameMap(nameMap, company, org, position);
            } else if (HRStringUtils.equals(postpattern, "2")) {
                putNameMap(nameMap, company, org, job);
            } else if (HRStringUtils.equals(postpattern, "0")) {
                putNameMap(nameMap, company, org, stposition);
            } else {
                // 取干部类别名称
                String cadreCategory = appRem.getString("cadrecategory.name");
                putNameMap(nameMap, company, org, cadreCategory);
            }
        }
        return castNameMap2String(nameMap);
    }

    /**
     * Rows with appremtype "1" count as appointments; every other value, including empty, counts
     * as removal.
     */
    private boolean isAppoint(DynamicObject appRem) {
        String appremtype = appRem.getString("appremtype");
        return HRStringUtils.equals(appremtype, "1");
    }

    /**
     * 是否有实际生效日期
     *
     * @param appRem
     * @return
     */
    private boolean hasEffectDate(DynamicObject appRem) {
        // Queries soecadm_waitdisp by child id; a missing record or a null actual effect date both
        // mean false.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_waitdisp");
        QFilter qFilter = new QFilter("appremid", "=", appRem.getLong("id"));
        DynamicObject dyn = serviceHelper.queryOne("actuallyeffectdate", new QFilter[]{qFilter});
        if(!HRObjectUtils.isEmpty(dyn)){
            Date actuallyeffectdate = dyn.getDate("actuallyeffectdate");
            return actuallyeffectdate != null;
        }
        return false;
    }

    /**
     * 单据中的拟聘信息是否未生效，履历条件
     *
     * @param appRem
     * @return
     */
    private boolean isNotValid(DynamicObject appRem) {
        // 是否生效
        String validstatus = appRem.getString("validstatus");
        // Treats both "0" and an empty or null status as not yet valid.
        return HRStringUtils.equals(validstatus, "0") || HRStringUtils.isEmpty(validstatus);
    }


    /**
     * 将 nameMap 按公司、部门、岗位拼接为任职名称字符串
     *
     * @param nameMap
     */
    private String castNameMap2String(Map<String, Map<String, String>> nameMap) {
        // For each company, its name is written, then each org+position pair with a non-empty
        // position joined by "、", then "，". The final "，" is dropped. Example: {A: {D1: "P1、P2",
        // D2: "P3"}} gives "AD1P1、P2、D2P3". Map iteration order is not fixed, so company and org
        // order may vary. A company whose positions are all empty still contributes its name.
        StringBuilder stringBuilder = new StringBuilder();
        nameMap.forEach((company, adminOrgMap) -> {
            if (HRStringUtils.isNotEmpty(company)) {
                stringBuilder.append(company);
            }
            StringBuilder positionSB = new StringBuilder();
            if (adminOrgMap != null) {
                adminOrgMap.forEach((adminorg, position) -> {
                    if (HRStringUtils.isNotEmpty(position)) {
                        if (HRStringUtils.isNotEmpty(adminorg)) {
                            positionSB.append(adminorg);
                        }
                        if (HRStringUtils.isNotEmpty(position)) {
                            positionSB.append(position);
                        }
                        positionSB.append("、");
                    }
                });
            }
            stringBuilder.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、"))
                    .append("，");
        });
        return HRStringUtils.substringBeforeLast(stringBuilder.toString(), "，");
    }

    /**
     * 按公司、部门归集岗位名称，同一部门的多个岗位以“、”连接
     * @param nameMap
     * @param company
     * @param org
     * @param position
     */
    private void putNameMap(Map<String, Map<String, String>> nameMap, String company, String org, String position) {
        // Groups by company, then org; a second position for the same pair is appended with "、".
        // For example, (A, D1, P1) then (A, D1, P2) give {A: {D1: "P1、P2"}}. An empty stored value
        // is overwritten rather than joined.
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
        }
        String pos = orgMap.get(org);
        if (HRStringUtils.isEmpty(pos)) {
            orgMap.put(org, position);
        } else {
            orgMap.put(org, pos + "、" + position);
        }
        nameMap.put(company, orgMap);
    }

    /**
     * 为尚无任务节点实例的单据，按工作流中的活动方案生成任务节点实例
     * @param appDisExamples
     */
    private  void initInfoHandle(DynamicObject[] appDisExamples) {
        // Only records whose id has no activity group instance are handled. The workflow is asked
        // for a scheme, and an instance is generated from the returned scheme id; a failed lookup
        // is only logged.
        for (DynamicObject appDisExample : appDisExamples) {
            long billId = appDisExample.getLong("id");
            ActivityGroupInsCommonService activityGroupInsCommonService = ServiceFactory.getService(ActivityGroupInsCommonService.class);
            WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);
            DynamicObject activityInstance = activityGroupInsCommonService.queryActivityGroupInsById(billId);
            if (HRObjectUtils.isEmpty(activityInstance)) {
                // 查询是否有指定的流程定义(活动方案)
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflow(appDisExample, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                // Generation requires the result to map "success" to Boolean.TRUE and "data" to a
                // DynamicObject carrying the scheme id.
                if (resultMap != null && (resultMap.containsKey("success") && Boolean.TRUE == resultMap.get("success"))){
                    long schemeId = ((DynamicObject) resultMap.get("data")).getLong("id");
                    // 生成任务节点实例
                    activityGroupInsCommonService.generateActivityGroupIns(billId, schemeId, appDisExample, null);
                }else {
                    LOG.error("ShowFlowPlugin getActivitySchemeFromWorkflow error");
                }


            }
        }

    }

    private void setWorkFlowNodeInfos(List<WFFlowNode> wfFlowNodes, Long appRemRegId) {
        for (WFFlowNode wfFlowNode : wfFlowNodes) {
            // Each root is walked recursively through getNextNodes.
            setChildWorkFlowNodeInfos(wfFlowNode, appRemRegId);
        }
    }

    /**
     * For user-task nodes, the first statusInfo entry gets pageName and pageId from the bill
     * setting, plus appRemType ("app" for appremtype "1", else "rem") and positionName. That
     * entry's billId must be a numeric child id.
     */
    private void setChildWorkFlowNodeInfos(WFFlowNode wfFlowNode, Long appRemRegId) {
        // 处理任务节点明细信息
        if (wfFlowNode instanceof WFUserTask) {
            WFBillSetting billSetting = ((WFUserTask) wfFlowNode).getBillSetting();
            // 设置流程节点明细页信息
            List<Map<String, String>> nodeStatusInfo = (List<Map<String, String>>) wfFlowNode.getExtProps().get("statusInfo");
            String billId = nodeStatusInfo.get(0).get("billId");
            // 设置流程明细页信息，为进行跳转，添加pageName，pageId返回
            nodeStatusInfo.get(0).put("pageName", billSetting.getFormKey());
            nodeStatusInfo.get(0).put("pageId", billSetting.getId());
            // 设置拟聘免审类型
            // 根据单据Id，查询具体拟聘免审信息，标识：appremtype。值：1（拟聘），其他（免审）
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(Long.parseLong(billId));
            if (HRObjectUtils.isEmpty(appRemInfo)) {
                // Returning here also skips this node's next nodes, so their details stay unset.
                return;
            }
            String appRemType = appRemInfo.getString("appremtype");
            if (kd.bos.dataentity.utils.StringUtils.equals(appRemType, "1")) {
                nodeStatusInfo.get(0).put("appRemType", "app");
            } else {
                nodeStatusInfo.get(0).put("appRemType", "rem");
            }
            // 设置节点的任职名称
            String appRemJobInfo = ServiceFactory.getService(AppRemRegService.class).getAppRemJobInfo(appRemInfo, appRemRegId);
            nodeStatusInfo.get(0).put("positionName", appRemJobInfo);
        }
        // 处理子节点
        for (WFFlowNode childNode : wfFlowNode.getNextNodes()) {
            setChildWorkFlowNodeInfos(childNode, appRemRegId);
        }
    }


    /**
     *更新拟聘或免审信息
     * @param apprems
     */
    public void updateApprems(DynamicObject[] apprems) {
        // Null or empty input returns without calling the helper.
        if(ArrayUtils.isEmpty(apprems)) {
            return;
        }
        appRemServiceHelper.update(apprems);
    }
}

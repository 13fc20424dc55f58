/*
 * Completes the appointment collection for inner personnel with isAcrPersonnel set who are
 * appointed to a main post, one AppRemCollFinishBO at a time. For each item it refreshes job data
 * on the appointment affair record. It then uses the removal info and any hung affairs bill to
 * decide whether the main post counts as vacant, or its removal as not yet valid. In that case it
 * builds plain appointment affairs, optionally terminating or checking registration. Otherwise it
 * hangs the removal and links the appointment to a removal or transfer affair. Each item ends by
 * saving the affair, notifying personnel changes for new affairs and setting the appointment to
 * valid-wait.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 相关人员主位 兼职 内部 任命 完成兼职兼任登记
 */

public class InnerMainAcrAppCollStrategy implements AppRemCollFinishStrategy {

    public static final Log LOG = LogFactory.getLog(InnerMainAcrAppCollStrategy.class);

    /**
     * True only when all four conditions hold. It differs from InnerMainAppCollStrategy only in
     * requiring isAcrPersonnel, so the two split inner main-post appointments by that flag.
     */
    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        return mappingStrategyBO.isAcrPersonnel() && mappingStrategyBO.isMainPost() &&
                (mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT)
                && (mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.INNER);
    }

    /**
     * Handles items in list order and concatenates each item's returned records into one list,
     * dropping any empty per-item list.
     */
    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return appRemCollFinishBOList.stream().map(this::finishAppRemCollHandle).filter(CollectionUtils::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 完成兼职兼任登记
     */
    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        AppRemInfo removeInfo = appRemCollFinishBO.getRemoveInfo();
        AppRemInfo appointInfo = appRemCollFinishBO.getAppointInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();
        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        // Job data is refreshed before the flag and action fields are set, so the single save
        // further down persists both.
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        // Both hang flags start cleared; only the branch where the removal is already done sets
        // isremhang back to "1".
        appAffair.set("isapphang", "0");
        appAffair.set("isremhang", "0");
        appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
        // Stays empty on the concurrent-post branch, so that branch returns only the appointment
        // affair and sends no change notice.
        List<DynamicObject> appAffairs = new ArrayList<>(0);

        // A non-null bill means the main-post removal is already held in a hung affairs bill for
        // this employee. That makes both "not removed" flags below false and sends control to the
        // hung-removal branch.
        DynamicObject hangAffairsBillAndReturnToDeal = AppRemAffairRepository.isExistHangAffairsBillAndReturnToDeal(appRemCollDO.getLong("appremper.employee.id"));
        boolean mainNullCase = Objects.isNull(hangAffairsBillAndReturnToDeal) && (Objects.isNull(removeInfo) || StringUtils.isEmpty(removeInfo.getPostPattern()));//免职无任职挂起 主位空缺
        //免职进行中、已完成未生效，或免职生效日期晚于任职生效日期时，视作免职未生效
        boolean mainRemNotYetValid = Objects.isNull(hangAffairsBillAndReturnToDeal) && !Objects.isNull(removeInfo) &&
                (AppRemStatusEnum.APPREM_ONGOING.getKey().equals(removeInfo.getAppRemStatus()) ||
                        (AppRemStatusEnum.APPREM_DONE.getKey().equals(removeInfo.getAppRemStatus()) && HRObjectUtils.isEmpty(removeInfo.getAppRemValidStatus())) ||
                        removeInfo.getEffectDate().after(appointInfo.getEffectDate()));//免职未生效

        // Example: no hung bill, and removal status equals APPREM_ONGOING. Then mainRemNotYetValid
        // is true and the item is finished as a plain appointment, without touching the removal.
        if (mainNullCase || mainRemNotYetValid) {
            if(Objects.nonNull(removeInfo)){
                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle updateAppRemRegTermination  billno:{}, removeInfo.getAppRemId():{}, AppRemStatus:{}, ValidStatus:{}", appAffair.get("billno"), removeInfo.getAppRemId(), removeInfo.getAppRemStatus(), removeInfo.getAppRemValidStatus());
            }
            //未免职/免职未生效
            boolean isTerminateReg = appRemCollDO.getBoolean("isterminatereg");
            // With the terminate flag set and a removal present, the removal's registration is
            // terminated automatically. With the flag set but no removal, only the full-time
            // appointment check for this person and registration runs.
            if (isTerminateReg && Objects.nonNull(removeInfo)) {
                AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
                DynamicObject appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(removeInfo.getAppRemRegId());
                AppRemRegApplicationService appRemRegApplicationService = ServiceFactory.getService(AppRemRegApplicationService.class);
                appRemRegApplicationService.updateAppRemRegTermination(appRemRegInfo, AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC);
            } else if (isTerminateReg) {
                AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
                appRemRegService.checkExistFullTimeAppRemWithPersonId(appRemCollDO.getLong("person.id"), appRemCollDO.getLong("appremregid"));
            }
            // Builds plain appointment affairs with no linked removal registration or removal
            // affair.
            appAffairs = setAppAffairAndCreateAppRemAffairs(appRemCollDO, appAffair);
        } else {
            // The removal already took effect, so the appointment becomes a combined
            // appointment-and-removal action whose removal side is hung.
            appAffair.set("isremhang", "1");
            appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            PositionInfo transPositionInfo = appRemCollFinishBO.getTransPositionInfo();
            // An empty transfer post pattern means the person holds no concurrent post. The
            // removal affair is then either the hung bill found above or the first removal affairs
            // bill for the removal's id.
            if (Objects.isNull(transPositionInfo) || StringUtils.isEmpty(transPositionInfo.getPostPattern())) {
                //已免职，非兼任兼职
                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle rem temp app appAffair billno:{}", appAffair.get("billno"));
                DynamicObject remAffair = null;
                if (Objects.isNull(hangAffairsBillAndReturnToDeal)) {
                    remAffair = appRemAffairsService.getRemAffairsBill(removeInfo.getAppRemId())[0];

                } else {
                    remAffair = hangAffairsBillAndReturnToDeal;
                }
                // Passes mode 2, the same value InnerMainAppCollStrategy uses for its hung-removal
                // case; the concurrent-post branch below passes 3.
                AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, remAffair, appAffair, 2);
                //创建挂起任情记录单、转免职申请登记记录单
                appAffairs = AppRemAffairRepository.createAppRemAffairsHandle(appRemCollDO, appAffair, true, remAffair.getLong("appremregid"), remAffair);
            } else {
                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle rem temp trans app appAffair billno:{}", appAffair.get("billno"));
                //已免职，且在兼任兼职
                DynamicObject[] transAffairs = appRemAffairsService.getTransAffairsBill(appointInfo.getAppRemRegId());
                // Only the first transfer affairs bill for the appointment's registration is used.
                // When there is none, the affair is saved with just the flag and action changes.
                if (!ArrayUtils.isEmpty(transAffairs)) {
                    AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, transAffairs[0], appAffair, 3);
                }
            }
        }
        // Saved once, after whichever branch ran, so every field change made above is written
        // together.
        CommonRepository.update(appAffair, "soecadm_appremaffairs");
        // The notice covers only newly created affairs; the appointment affair is appended to the
        // list after this call.
        if (!CollectionUtils.isEmpty(appAffairs)) {
            PersAffairsApplicationService persAffairsApplicationService = ServiceFactory.getService(PersAffairsApplicationService.class);
            //调用人事异动通知
            persAffairsApplicationService.personChangeNotice(appAffairs.toArray(new DynamicObject[0]));
        }
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // Looked up by the appointment's id, not the collection record's, and then moved to
        // valid-wait.
        DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(appointInfo.getAppRemId());
        AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
        appRemRegService.updateAppRemValidWait(appRemInfo);
        // Callers receive the created affairs first and the updated appointment affair last.
        appAffairs.add(appAffair);
        return appAffairs;
    }

    /**
     * Sets the plain-appointment fields (ACTION_APP, executenum 1, effect date and dispatch batch)
     * and creates affairs with no removal registration id or removal affair.
     */
    private List<DynamicObject> setAppAffairAndCreateAppRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair) {
        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
        appAffair.set("executenum", 1);
        appAffair.set("aeffectdate", appRemCollDO.getDate("effectdate"));
        appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
        return AppRemAffairRepository.createAppRemAffairsHandle(appRemCollDO, appAffair, false, null, null);
    }

}

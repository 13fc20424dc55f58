/*
 * Completes the appointment collection for inner personnel without isAcrPersonnel who are
 * appointed to a main post. With no usable removal registration, it marks the affair as a plain
 * appointment. It then creates primary, full-time or part-time post affair records, depending on
 * whether the employee is a current cadre and on the reserve setting pair. With a removal
 * registration, the affair is either a plain appointment or, when a temp position exists for the
 * removal, a hung-removal appointment linked to the removal affairs bill. Each item ends by saving
 * the affair and setting the appointment to valid-wait; no change notice is sent here.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.domain.config.AppConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class InnerMainAppCollStrategy implements AppRemCollFinishStrategy {

    public static final Log LOG = LogFactory.getLog(InnerMainAppCollStrategy.class);

    /**
     * Mirrors InnerMainAcrAppCollStrategy except that isAcrPersonnel must be false.
     */
    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        return !mappingStrategyBO.isAcrPersonnel() && mappingStrategyBO.isMainPost() &&
                (mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT)
                && (mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.INNER);
    }

    /**
     * Concatenates the per-item record lists in input order; each list holds at least the
     * appointment affair.
     */
    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return appRemCollFinishBOList.stream().map(this::finishAppRemCollHandle).filter(CollectionUtils::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        List<DynamicObject> appAffairList = new ArrayList<>(0);
        AppRemInfo removeInfo = appRemCollFinishBO.getRemoveInfo();
        AppRemInfo appointInfo = appRemCollFinishBO.getAppointInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();
        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        appAffair.set("isapphang", "0");
        appAffair.set("isremhang", "0");
        // These stay null unless the no-removal branch creates them; nulls are skipped when the
        // result list is assembled.
        DynamicObject primaryAppRemAffair = null;
        List<DynamicObject> fullRemAffairList = null;
        List<DynamicObject> partRemAffairList = null;
        // A removal with an empty post pattern is handled the same as having no removal at all.
        if (Objects.isNull(removeInfo) || StringUtils.isEmpty(removeInfo.getPostPattern())) {
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle removeInfo is null appAffair billno:{}", appAffair.get("billno"));
            appAffair.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
            appAffair.set("executenum", 1);
            appAffair.set("aeffectdate", appRemCollDO.getDate("effectdate"));
            appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
            //无免职登记
            //创建相关岗位记录单
            DynamicObject appRemPer = appRemCollDO.getDynamicObject("appremper");
            // Reads the employee's hrpi_empcadre attachment rows to decide cadre status.
            List<Map<String, Object>> empCadreList = PersonExternalService.listEmployeeAttachs(appRemPer.getLong("employee.id"), "hrpi_empcadre");
            // The emptiness check runs first, so the helper, which reads element 0, is called only
            // on a non-empty list; an empty list means not a cadre.
            boolean isCadre = CollectionUtils.isNotEmpty(empCadreList) && isEndDateAfterNowDate(empCadreList);
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle isCadre->{}", isCadre);
            // The left value controls keeping the full-time job and the right value the part-time
            // job; a null side counts as false.
            Pair<Boolean, Boolean> pair = AppConfigService.getInstance().isReserve();
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle pair->{}", pair);
            boolean isRetainFullJob = Objects.nonNull(pair.getLeft()) && pair.getLeft();
            boolean isRetainPartJob = Objects.nonNull(pair.getRight()) && pair.getRight();
            // A cadre gets only the primary post record, whatever the reserve settings are.
            if (isCadre) {
                // 1 主岗位记录单
                primaryAppRemAffair = AppRemAffairRepository.createPrimaryAppRemAffairs(appRemCollDO, appAffair);
            } else {//非干部
                // Example for a non-cadre: left true and right false gives a primary record plus
                // part-time records; left false and right true gives full-time records only.
                if (isRetainFullJob) {
                    // 1 主岗位记录单
                    primaryAppRemAffair = AppRemAffairRepository.createPrimaryAppRemAffairs(appRemCollDO, appAffair);

                } else {
                    // 1 全职岗位记录单
                    fullRemAffairList = AppRemAffairRepository.createRemAffairs(appRemCollDO, appAffair, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
                }
                if (!isRetainPartJob) {
                    // 1 兼职岗位记录单
                    partRemAffairList = AppRemAffairRepository.createRemAffairs(appRemCollDO, appAffair, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
                }
            }
        } else {//有免职登记
            // Whether a temp position exists for the removal decides between a plain appointment
            // and hanging the removal.
            boolean existTempPositionInfo = appRemAffairsService.isExistTempPositionInfo(removeInfo.getAppRemId());
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle isExistTempPositionInfo removeInfo.getAppRemId():{} existTempPositionInfo:{}", removeInfo.getAppRemId(), existTempPositionInfo);
            if (!existTempPositionInfo) {
                LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle tempPositionInfo is null appAffair billno:{} removeInfo.getAppRemId():{}", appAffair.get("billno"), removeInfo.getAppRemId());
                appAffair.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
                appAffair.set("executenum", 1);
                appAffair.set("aeffectdate", appRemCollDO.getDate("effectdate"));
                appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
            } else {//挂起免职
                setAppAffair(removeInfo, appointInfo, appRemCollDO, appAffair, appRemAffairsService);
            }
        }
        // Saved once after all branches, so the job-data refresh and field changes are written
        // together.
        CommonRepository.update(appAffair, "soecadm_appremaffairs");
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(appointInfo.getAppRemId());
        AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
        // The appointment found by the appointment's id moves to valid-wait before the result list
        // is built.
        appRemRegService.updateAppRemValidWait(appRemInfo);
        if (primaryAppRemAffair != null) {
            appAffairList.add(primaryAppRemAffair);
        }
        if (fullRemAffairList != null) {
            appAffairList.addAll(fullRemAffairList);
        }
        if (partRemAffairList != null) {
            appAffairList.addAll(partRemAffairList);
        }
        // Added last, after any primary, full-time and part-time records, in that order.
        appAffairList.add(appAffair);
        return appAffairList;
    }

    /**
     * Hangs the removal side, uses the first removal affairs bill for the removal's id and sets
     * the combined appointment-and-removal action. It then links the two through appAffairHandle
     * with mode 2.
     */
    private void setAppAffair(AppRemInfo removeInfo, AppRemInfo appointInfo, DynamicObject appRemCollDO, DynamicObject appAffair, AppRemAffairsService appRemAffairsService) {
        appAffair.set("isremhang", "1");
        LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle tempPositionInfo is not null appAffair billno:{}", appAffair.get("billno"));
        DynamicObject remAffair = appRemAffairsService.getRemAffairsBill(removeInfo.getAppRemId())[0];
        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, remAffair, appAffair, 2);
    }

    /**
     * 判断结束时间是否在现在之后 是为 true
     */
    private boolean isEndDateAfterNowDate(List<Map<String, Object>> empCadreList) {
        // Only the first attachment row is checked. Because after is strict, an end date equal to
        // the current instant counts as not a cadre.
        Date endDate = (Date) empCadreList.get(0).get("enddate");
        return endDate.after(new Date());
    }

}

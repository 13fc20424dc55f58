/*
 * Application-layer service that prepares appointment/removal collection rows for the domain
 * service and answers questions about them. Simple calls (init, term and the two finish checks)
 * pass straight to a domain service fetched once in the constructor. Finishing, and
 * getEffectDateRange, go through convertToBO: it re-queries the rows by id, wraps each in an
 * AppRemCollFinishBO, then fills in registration, affair, transfer-position and temporary-position
 * data in four passes over the same rows. isNeedTempPosition needs no lookups and decides per row
 * only by comparing rows inside the given batch.
 */
package kd.sihc.soecadm.business.application.service.appremcoll;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollFromDBSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollSelfSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.NullSupply;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.SupplyAppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.AppRemCollDomainService;
import kd.sihc.soecadm.business.domain.appremcoll.AppRemCollDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class AppRemCollApplicationServiceImpl implements AppRemCollApplicationService {

    /**
     * Set once in the constructor; every method that reaches the domain layer uses this instance.
     */
    private final AppRemCollDomainService domainService;

    public AppRemCollApplicationServiceImpl() {
        // The instance is looked up through ServiceFactory by implementation class, not created
        // with new.
        domainService = ServiceFactory.getService(AppRemCollDomainServiceImpl.class);
    }

    @Override
    public void initAppRemColl(DynamicObject[] appRemDOArr) {
        // Unlike the other entry points, no null or empty check is made here; the array goes to
        // the domain service as given.
        domainService.initAppRemColl(appRemDOArr);
    }

    @Override
    public void finishAppRemColl(DynamicObject[] appRemCollDOArr) {
        // Returns before convertToBO, which streams the array and queries the repository, so a
        // null or empty input never reaches those steps.
        if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
            return;
        }

        // 初始化对象
        List<AppRemCollFinishBO> appRemCollFinishBOList = convertToBO(appRemCollDOArr);

        // The domain service receives BOs that have already been through all four supply passes in
        // convertToBO.
        domainService.finishAppRemColl(appRemCollFinishBOList);
    }

    @Override
    public void termAppRemColl(List<Long> appRemRegIdList) {
        // A null or empty id list ends the call without contacting the domain service.
        if (CollectionUtils.isEmpty(appRemRegIdList)) {
            return;
        }
        domainService.termAppRemColl(appRemRegIdList);
    }


    @Override
    public List<AppRemCollFinishBO> getAppRemInfo(DynamicObject[] appRemCollDOArr) {

        // Same guard as finishAppRemColl, but the empty case yields an immutable empty list rather
        // than doing nothing.
        if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
            return Collections.emptyList();
        }

        // 初始化对象
        List<AppRemCollFinishBO> appRemCollFinishBOList = new ArrayList<>(appRemCollDOArr.length);
        // Builds BOs straight from the passed objects, without the repository query used by
        // convertToBO, and later runs only the registration supply pass, so affair, transfer and
        // temporary-position data stay unset.
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            AppRemCollFinishBO appRemCollFinishBO = new AppRemCollFinishBO();
            appRemCollFinishBOList.add(appRemCollFinishBO);
            appRemCollFinishBO.setDyObj(appRemCollDO);
            AppRemTypeEnum appRemType = AppRemTypeEnum.getByCode(appRemCollDO.getString("type"));
            appRemCollFinishBO.setAppRemTypeEnum(appRemType);
        }

        // app rem reg 的信息从登记上补充
        supplyAppRemInfo(appRemCollFinishBOList, appRemCollDOArr);
        // One BO per input element, in input order.
        return appRemCollFinishBOList;
    }

    @Override
    public Map<Long, Boolean> isNeedTempPosition(DynamicObject[] appRemCollDOArr) {
        if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
            return Collections.emptyMap();
        }
        // Sized for one entry per row; null elements are skipped below and get no entry, and rows
        // sharing an id overwrite each other.
        Map<Long, Boolean> map = Maps.newHashMapWithExpectedSize(appRemCollDOArr.length);

        Arrays.stream(appRemCollDOArr).filter(Objects::nonNull).forEach(appRemCollDO -> {

            // 类型为任职，返回false
            if (AppRemTypeEnum.APPOINT.getNumber().equals(appRemCollDO.getString("type"))) {
                // Appointment rows never need a temporary position.
                map.put(appRemCollDO.getLong("id"), Boolean.FALSE);
                return;
            }

            // 不是主职附加临免，返回false
            if ("0".equals(appRemCollDO.getString("ismainpost"))) {
                // Only the exact value "0" stops here; any other ismainpost value, including null,
                // goes on to the same-person search.
                map.put(appRemCollDO.getLong("id"), Boolean.FALSE);
                return;
            }

            // 拉去同一批事项表对于同一个人的任职
            List<DynamicObject> appCollList = Arrays.stream(appRemCollDOArr).filter(Objects::nonNull).filter(appRemDO ->
                AppRemTypeEnum.APPOINT.getNumber().equals(appRemDO.getString("type"))
                    && appRemDO.getLong("person.id") == appRemCollDO.getLong("person.id")
                    && "1".equals(appRemDO.getString("ismainpost"))
            ).collect(Collectors.toList());

            // 同时的任职部分不存在
            if (CollectionUtils.isEmpty(appCollList)) {
                // No main-post appointment for the same person exists in the batch, so the removal
                // needs a temporary position. Example: person 7 has only a main-post removal row,
                // so the result is true.
                map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
            } else {
                // 同时的任职部分存在
                DynamicObject appColl = appCollList.get(0);
                // Only the first matching appointment is compared; if either effect date is
                // missing the row is treated as needing a temporary position.
                if (Objects.isNull(appColl.getDate("effectdate"))
                        || Objects.isNull(appRemCollDO.getDate("effectdate"))) {
                    map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
                    return;
                }
                // 生效日期不相等，则需要附加
                if (appColl.getDate("effectdate").equals(appRemCollDO.getDate("effectdate"))) {
                    // Same date on both sides, e.g. removal and appointment for person 7 both on
                    // the same day, gives false; the new main post takes over at once.
                    map.put(appRemCollDO.getLong("id"), Boolean.FALSE);
                } else  {
                    // Dates differ, e.g. removal earlier than the appointment, so the gap needs a
                    // temporary position.
                    map.put(appRemCollDO.getLong("id"), Boolean.TRUE);
                }
            }
        });

        return map;
    }

    @Override
    public List<AppRemCollEffectDateRange> getEffectDateRange(DynamicObject[] appRemCollDOArr) {
        // Goes through the same repository query and four supply passes as finishAppRemColl, but
        // no empty check is made first.
        List<AppRemCollFinishBO> appRemCollFinishBOList = convertToBO(appRemCollDOArr);
        List<AppRemCollEffectDateRange> dateRangeList = new ArrayList<>();
        appRemCollFinishBOList.stream().forEach(bo -> {
            AppRemCollEffectDateRange dateRange = new AppRemCollEffectDateRange();
            dateRange.setAppRemCollId(bo.getAppRemCollId());
            // Minimum and maximum are both set to the moment the range object is built.
            dateRange.setMinDate(new Date());
            dateRange.setMaxDate(new Date());
            dateRangeList.add(dateRange);
        });

        return null;
    }

    @Override
    public boolean allFullTimeExemptCollFinish(List<Long> appRemIdList) {
        // Passed through unchanged; null or empty lists are handled, if at all, by the domain
        // service.
        return domainService.allFullTimeExemptCollFinish(appRemIdList);
    }

    @Override
    public Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList) {
        return domainService.latestFullTimeExemptCollFinishTime(appRemIdList);
    }

    private List<AppRemCollFinishBO> convertToBO(DynamicObject[] appRemCollDOs) {

        // Only the ids are taken from the input; from here on every step works on the rows
        // returned by queryByAppRemCollId, not on the passed objects.
        List<Long> longList = Arrays.stream(appRemCollDOs).map(collDo -> collDo.getLong("id")).collect(Collectors.toList());
        DynamicObject[] appRemCollDOArr = AppRemCollRepository.getInstance().queryByAppRemCollId(longList);

        // 初始化对象
        List<AppRemCollFinishBO> appRemCollFinishBOList = new ArrayList<>(appRemCollDOArr.length);
        // One BO per returned row; the type enum is resolved from the row's "type" code before the
        // supply passes, which filter on it.
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            AppRemCollFinishBO appRemCollFinishBO = new AppRemCollFinishBO();
            appRemCollFinishBOList.add(appRemCollFinishBO);
            appRemCollFinishBO.setDyObj(appRemCollDO);
            AppRemTypeEnum appRemType = AppRemTypeEnum.getByCode(appRemCollDO.getString("type"));
            appRemCollFinishBO.setAppRemTypeEnum(appRemType);
        }

        // app rem reg 的信息从登记上补充
        supplyAppRemInfo(appRemCollFinishBOList, appRemCollDOArr);

        // app rem affair 的信息从支撑上补充
        supplyAppRemAffair(appRemCollFinishBOList, appRemCollDOArr);

        // trans 信息进行补充
        supplyTransInfo(appRemCollFinishBOList, appRemCollDOArr);

        // 免职的临时职位信息补充
        supplyTempPositionInfo(appRemCollFinishBOList, appRemCollDOArr);

        return appRemCollFinishBOList;
    }

    private void supplyTempPositionInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        // Only removal rows get a temporary position; each is matched to the first BO with the
        // same collection id.
        Arrays.stream(appRemCollDOArr)
            .filter(dy -> AppRemTypeEnum.REMOVE == AppRemTypeEnum.getByCode(dy.getString("type")))
            .forEach(appRemCollDO -> appRemCollFinishBOList.stream()
                .filter(bo -> bo.getAppRemCollId() == appRemCollDO.getLong("id"))
                .findFirst().ifPresent(bo -> setTempPositionHandle(appRemCollDO, bo)));
    }

    private void setTempPositionHandle(DynamicObject appRemCollDO, AppRemCollFinishBO bo) {
        PositionInfo tempPositionInfo = new PositionInfo();
        bo.setTempPositionInfo(tempPositionInfo);
        // Every temporary-position value comes from the row's t-prefixed fields, read through
        // PropUtils.getIdDot for the reference fields.
        tempPositionInfo.setCompany(appRemCollDO.getLong(PropUtils.getIdDot("tcompany")));
        tempPositionInfo.setAdminOrg(appRemCollDO.getLong(PropUtils.getIdDot("tdepartment")));
        tempPositionInfo.setPostPattern(appRemCollDO.getString("tpostpattern"));
        tempPositionInfo.setJob(appRemCollDO.getLong(PropUtils.getIdDot("tjob")));
        tempPositionInfo.setPosition(appRemCollDO.getLong(PropUtils.getIdDot("tposition")));
        tempPositionInfo.setStdPosition(appRemCollDO.getLong(PropUtils.getIdDot("tstposition")));
        tempPositionInfo.setJobLevel(appRemCollDO.getLong(PropUtils.getIdDot("tjoblevel")));
        tempPositionInfo.setJobGrade(appRemCollDO.getLong(PropUtils.getIdDot("tjobgrade")));
    }

    private void supplyTransInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        // Registration ids are collected only from appointment rows where both ismainpost and
        // isacrpersonnel equal "1".
        Object[] appRemRegIdArr = Arrays.stream(appRemCollDOArr)
                .filter(dy -> AppRemTypeEnum.APPOINT == AppRemTypeEnum.getByCode(dy.getString("type")))
                .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1") && HRStringUtils.equals(dy.getString("isacrpersonnel"), "1"))
                .map(dy -> dy.getLong("appremregid"))
                .toArray();
        // All needed registrations are loaded in one batch call on the "soecadm_appremreg" entity.
        DynamicObject[] appRemRegDOArr = HRBaseServiceHelper.create("soecadm_appremreg").loadDynamicObjectArray(appRemRegIdArr);
        for (AppRemCollFinishBO appRemCollFinishBO : appRemCollFinishBOList) {
            // Each BO scans the loaded registrations for one with movestatus "B" or "C" and the
            // BO's registration id; if none matches, the transfer position stays unset.
            Arrays.stream(appRemRegDOArr)
                    .filter(dy -> HRStringUtils.equals(dy.getString("movestatus"), "B")
                            || HRStringUtils.equals(dy.getString("movestatus"), "C"))
                    .filter(dy -> dy.getLong("id") == appRemCollFinishBO.getAppRemRegId())
                    .findFirst().ifPresent(appRemRegDO -> {
                        // Position fields come from the registration's m-prefixed fields, and the
                        // effect date from acttrandate.
                        PositionInfo positionInfo = new PositionInfo();
                        positionInfo.setCompany(appRemRegDO.getLong(PropUtils.getIdDot("mcompany")));
                        positionInfo.setAdminOrg(appRemRegDO.getLong(PropUtils.getIdDot("morg")));
                        positionInfo.setPostPattern(appRemRegDO.getString("mpostpattern"));
                        positionInfo.setJob(appRemRegDO.getLong(PropUtils.getIdDot("mjob")));
                        positionInfo.setPosition(appRemRegDO.getLong(PropUtils.getIdDot("mposition")));
                        positionInfo.setStdPosition(appRemRegDO.getLong(PropUtils.getIdDot("mstposition")));
                        positionInfo.setEffectDate(appRemRegDO.getDate("acttrandate"));
                        appRemCollFinishBO.setTransPositionInfo(positionInfo);
                    });
        }
    }

    private void supplyAppRemAffair(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        // One appremid per row, duplicates kept, passed to the affairs service in a single call.
        List<Long> appRemIdList = Arrays.stream(appRemCollDOArr)
            .map(dy -> dy.getLong("appremid")).collect(Collectors.toList());

        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        Map<Long, DynamicObject> map = appRemAffairsService.getAppRemAffairsWithAppRemBillIds(appRemIdList);
        // A null or empty map leaves every BO without an affair record.
        if (MapUtils.isEmpty(map)) {
            return;
        }

        // Each affair record is attached to the first BO whose appRemId matches; if several BOs
        // share an id, only that first one receives it.
        map.forEach((appRemId, appRemAffairDO) ->
               appRemCollFinishBOList.stream().filter(bo -> appRemId.longValue() == bo.getAppRemId())
                    .findFirst().ifPresent(bo -> bo.setAppRemAffairDO(appRemAffairDO))
        );
    }

    private void supplyAppRemInfo(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {

        // Only main-post BOs (ismainpost "1") are supplied; they are grouped by type so each group
        // gets its own supplier objects.
        appRemCollFinishBOList.stream().filter(bo -> HRStringUtils.equals(bo.getDyObj().getString("ismainpost"), "1"))
            .collect(Collectors.groupingBy(AppRemCollFinishBO::getAppRemTypeEnum))
            .forEach((appRemType, boList) -> {
                // Links a four-step chain for this group: AppRemCollSupply, then
                // AppRemCollFromDBSupply, then AppRemSupply, then NullSupply; the chain is rebuilt
                // per group over that group's BOs only.
                SupplyAppRemInfo appRemCollSupply = new AppRemCollSupply(boList, appRemCollDOArr);
                SupplyAppRemInfo appRemCollFromDBSupply = new AppRemCollFromDBSupply(boList);
                appRemCollSupply.setNextSupply(appRemCollFromDBSupply);
                SupplyAppRemInfo appRemSupply = new AppRemSupply(boList);
                appRemCollFromDBSupply.setNextSupply(appRemSupply);
                SupplyAppRemInfo nullSupply = new NullSupply(boList);
                appRemSupply.setNextSupply(nullSupply);

                // Fills the side of the BO that this group's own rows describe, separately from
                // the chain.
                AppRemCollSelfSupply appRemCollSelfSupply = new AppRemCollSelfSupply(boList, appRemCollDOArr);

                // For appointments the rows supply their own appointment data and the chain
                // supplies removal data; removal groups are handled the other way round, and
                // groups of any other type get neither call.
                if (appRemType == AppRemTypeEnum.APPOINT) {
                    appRemCollSelfSupply.supplyAppointInfo();
                    appRemCollSupply.supplyRemoveInfo();
                }

                if (appRemType == AppRemTypeEnum.REMOVE) {
                    appRemCollSelfSupply.supplyRemoveInfo();

                    appRemCollSupply.supplyAppointInfo();
                }
            });

    }

}

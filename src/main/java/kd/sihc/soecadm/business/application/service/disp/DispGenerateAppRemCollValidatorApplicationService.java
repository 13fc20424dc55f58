/*
 * Turns each dispatch row into an AppRemCollFinishBO that marks the row as an appointment or a
 * removal and carries the target post read from its wait-dispatch record. The appointment/removal
 * records and the wait-dispatch records for all rows are loaded in two bulk queries first. Each
 * row is then matched to its record by id inside the loop. generatePositionInfo adds one more
 * query per row to fetch the actual transfer date, so the number of queries grows with the batch
 * size.
 */
package kd.sihc.soecadm.business.application.service.disp;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class DispGenerateAppRemCollValidatorApplicationService {

    private static final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    /**
     * Output has one object per input row, in the input order.
     */
    public List<AppRemCollFinishBO> generateAppRemCollValidator(DynamicObjectCollection collections) {
        // Ids are collected in row order with duplicates kept, and each lookup runs once for the
        // whole batch rather than once per row.
        List<Long> appremIds = collections.stream().map(item -> item.getLong("appremid")).collect(Collectors.toList());
        DynamicObject[] infos = appRemRegQueryService.getAppRemInfosByOrigin(appremIds);
        List<Long> waitDispIds = collections.stream().map(item -> item.getLong("waitdisp")).collect(Collectors.toList());
        DynamicObject[] waitDispInfos = waitDispQueryService.queryByIds(waitDispIds);
        List<AppRemCollFinishBO> appRemCollFinishBOList = Lists.newArrayListWithCapacity(collections.size());
        for (DynamicObject obj : collections) {
            AppRemCollFinishBO appRemCollFinishBO = new AppRemCollFinishBO();
            appRemCollFinishBO.setDyObj(obj);
            String apositionname = obj.getString("apositionname");
            long appremid = obj.getLong("appremid");
            long appremregid = obj.getLong("appremregid");
            String isacrpersonnel = obj.getString("isacrpersonnel");
            // The matching record is found by its id. A row whose appremid has no match throws
            // NoSuchElementException, which aborts the whole batch.
            DynamicObject statusObj = Arrays.stream(infos).filter(info -> info.getLong("id") == appremid).findFirst().get();
            // The two statuses come from the loaded record, while the isacrpersonnel flag comes
            // from the row itself.
            AppRemInfo appRemInfo = new AppRemInfo(appremregid, appremid, statusObj.getString("appremstatus"),
                    statusObj.getString("validstatus"), isacrpersonnel);
            // A row with no appointment position name is treated as a removal and its info goes to
            // the removal slot. Any non-empty name makes it an appointment, so exactly one of the
            // two slots is filled.
            if (HRStringUtils.isEmpty(apositionname)) {
                appRemCollFinishBO.setAppRemTypeEnum(AppRemTypeEnum.REMOVE);
                appRemCollFinishBO.setRemoveInfo(appRemInfo);
            } else {
                appRemCollFinishBO.setAppRemTypeEnum(AppRemTypeEnum.APPOINT);
                appRemCollFinishBO.setAppointInfo(appRemInfo);
            }

            long waitdisp = obj.getLong("waitdisp");
            // Matched on the record's id; a missing match throws NoSuchElementException as above.
            DynamicObject waitDispInfo = Arrays.stream(waitDispInfos).filter(info -> info.getLong("id") == waitdisp).findFirst().get();
            // The target post is built from the wait-dispatch record, not from the row.
            appRemCollFinishBO.setTransPositionInfo(generatePositionInfo(waitDispInfo));
            appRemCollFinishBOList.add(appRemCollFinishBO);
        }
        return appRemCollFinishBOList;
    }

    private PositionInfo generatePositionInfo(DynamicObject waitDispInfo) {
        PositionInfo positionInfo = new PositionInfo();
        positionInfo.setCompany(waitDispInfo.getLong("company.id"));
        positionInfo.setAdminOrg(waitDispInfo.getLong("adminorg.id"));
        positionInfo.setJob(waitDispInfo.getLong("job.id"));
        positionInfo.setPosition(waitDispInfo.getLong("position.id"));
        positionInfo.setStdPosition(waitDispInfo.getLong("stposition.id"));
        positionInfo.setPostPattern(waitDispInfo.getString("postpattern"));
        positionInfo.setJobLevel(waitDispInfo.getLong("joblevel"));
        positionInfo.setJobGrade(waitDispInfo.getLong("jobgrade"));
        // Only the exact string "1" marks the post as main; null, empty or any other value gives
        // FALSE.
        positionInfo.setMainPost("1".equals(waitDispInfo.getString("isacrpersonnel")) ? Boolean.TRUE : Boolean.FALSE);
        long appremregid = waitDispInfo.getLong("appremregid");
        // The effective date is fetched on every call by the record's appremregid, which means one
        // query for each row processed.
        DynamicObject appRemRegInfo4Acttrandate = appRemRegQueryService.getAppRemRegInfo4Acttrandate(appremregid);
        positionInfo.setEffectDate(appRemRegInfo4Acttrandate.getDate("acttrandate"));
        positionInfo.setPosType(waitDispInfo.getLong("postype.id"));
        positionInfo.setAppointType(waitDispInfo.getLong("appointtype.id"));
        return positionInfo;
    }
}

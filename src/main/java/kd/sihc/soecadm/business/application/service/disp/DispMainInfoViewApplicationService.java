/*
 * Wraps the disp main-info domain service and copies post data from dispatch entries onto
 * wait-dispatch records and appointment/removal records. The simple methods pass straight through
 * to the domain service, and save and update return early on an empty array. The two sync flows
 * share one order: copy fields onto the loaded wait-dispatch records, copy the same fields onto
 * the loaded appointment/removal records, and save both. They then regenerate position names and
 * refresh edit records for each registration id taken from the wait-dispatch records.
 * updateAppremWhenSubmitByAppremEntity runs only the appointment/removal part of this.
 */
package kd.sihc.soecadm.business.application.service.disp;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.disp.service.DispMainInfoDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispMainInfoQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class DispMainInfoViewApplicationService {
    private final DispMainInfoDomainService dispMainInfoDomainService = ServiceFactory.getService(DispMainInfoDomainService.class);

    private final DispMainInfoQueryService dispMainInfoQueryService = ServiceFactory.getService(DispMainInfoQueryService.class);

    private final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private final WaitDispApplicationService waitDispApplicationService = ServiceFactory.getService(WaitDispApplicationService.class);

    private final AppRemRegApplicationService appRemRegApplicationService = ServiceFactory.getService(AppRemRegApplicationService.class);

    private final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    private final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);

    private static final DispActivityBillApplicationService dispActivityBillApplicationService = ServiceFactory.getService(DispActivityBillApplicationService.class);

    private static final AppRemRegService appRemRegService = (AppRemRegService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

    private static final AppRemRecApplicationService appRemRecService = (AppRemRecApplicationService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRecApplicationService.class);

    private static final AppRemGenAppointEditorService appointEditorService = (AppRemGenAppointEditorService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);

    private static final AppEdiRecordApplication appEdiRecordApplication = (AppEdiRecordApplication) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);

    /**
     * Maps a post pattern code to the field that holds that pattern's target; for example "1"
     * means the position field is copied. A non-empty code other than these three is not a key.
     */
    private static final ImmutableMap<String, String> IMMUTABLE_MAP = ImmutableMap.of(
            "0", "stposition",
            "1", "position",
            "2", "job"
    );

    public DynamicObject generateEmptyDynamicObject() {
        return this.dispMainInfoDomainService.generateEmptyDynamicObject();
    }

    public void saveObjFromView(DynamicObject[] objs) {
        // An empty array returns without reaching the domain service.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }
        this.dispMainInfoDomainService.saveObjFromView(objs);
    }

    public void updateObjFromView(DynamicObject[] objs) {
        // Same early return as saveObjFromView.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }
        this.dispMainInfoDomainService.updateObjFromView(objs);
    }

    public DynamicObject[] queryDispMainInfo4Template(List<Long> waitDispIds) {
        return this.dispMainInfoDomainService.queryDispMainInfo4Template(waitDispIds);
    }

    public void updateAppremWhenSubmitByAppremEntity(List<DynamicObject> objs) {
        if (objs.isEmpty()) {
            return;
        }

        List<Long> appermIds = objs.stream().map(obj -> obj.getLong("appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        // Rows are matched to loaded records by appremid in a nested scan. Every record whose id
        // matches is overwritten, and a row with no loaded record is skipped without error. Flag
        // false leaves apositionname untouched.
        objs.forEach(obj -> Arrays.stream(appRemInfos).filter(appRemInfo ->
                obj.getLong("appremid") == appRemInfo.getLong("id")).forEach(
                appRemInfo -> setWaitDispObjFormAppremEntity(obj, appRemInfo, false)));

        // Only the appointment/removal records are saved; wait-dispatch records and position names
        // are not touched here.
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));
    }

    /**
     * 按照任免单的任免岗位和职务信息等同真实数据的任免岗位和职务信息
     *
     * @param objs
     */
    public void updateWaitDispAndAppremByAppremEntity(List<DynamicObject> objs) {
        if (objs.isEmpty()) {
            return;
        }
        //更新待处理表
        List<Long> waitDispIds = objs.stream().map(obj -> obj.getLong("waitdisp")).collect(Collectors.toList());
        DynamicObject[] waitDispObjs = waitDispQueryService.queryByIds(waitDispIds);
        // Each row updates the wait-dispatch records whose id equals its waitdisp value; a missing
        // appointtype counts as not belonging to the appointment group.
        objs.forEach(obj -> Arrays.stream(waitDispObjs).filter(waitDispObj -> obj.getLong("waitdisp") == waitDispObj.getLong("id"))
                .forEach(waitDispObj -> {
                    DynamicObject appointtype = waitDispObj.getDynamicObject("appointtype");
                    //任免类型属于任命分组时，回写任命岗位名称
                    boolean flag = false;
                    if (!HRObjectUtils.isEmpty(appointtype)) {
                        Long typeId = appointtype.getLong("group.id");
                        if (ActivityBillCommConstants.TYPE_ID_APPOINT.equals(typeId)) {
                            flag = true;
                        }
                    }
                    // With flag true, the position name is rebuilt from the row's post fields and
                    // written to apositionname.
                    setWaitDispObjFormAppremEntity(obj, waitDispObj, flag);
                }));

        //更新任免记录
        List<Long> appermIds = objs.stream().map(obj -> obj.getLong("appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        // Appointment/removal records get the same post fields with flag false, so their
        // apositionname is never rewritten here.
        objs.forEach(obj -> Arrays.stream(appRemInfos).filter(appRemInfo ->
                obj.getLong("appremid") == appRemInfo.getLong("id")).forEach(
                appRemInfo -> setWaitDispObjFormAppremEntity(obj, appRemInfo, false)));

        // Wait-dispatch records are saved before the appointment/removal records, and both saves
        // come before the name regeneration below.
        waitDispApplicationService.updateDatas(waitDispObjs);
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));

        //回写组织任职信息
        Set<Long> appremregids = Arrays.stream(waitDispObjs).map(pass -> pass.getLong("appremregid")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(new ArrayList<>(appremregids), true);
        // Each map entry is passed to updateByAppRemReg as its registration id together with that
        // registration's name map.
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
        // Edit records are rebuilt from the same deduplicated registration id list.
        List<Person> personList = appointEditorService.genPersonList(new ArrayList<>(appremregids));
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
    }

    /**
     * 从调配批次任免分录更新待处理、任免记录表
     *
     * @param obj
     * @param waitDispObj
     */
    private void setWaitDispObjFromDispBatchApprem(DynamicObject obj, DynamicObject waitDispObj, boolean flag) {
        // Every value here is read through getDispbatchapprem, so obj must expose these fields
        // under the dispbatchapprem prefix.
        waitDispObj.set("company", getDispbatchapprem(obj, "company"));
        // Appointment/removal records (entity soecadm_apprem) store the organisation in
        // department, while other entities use adminorg.
        String adminOrgName = "soecadm_apprem".equals(waitDispObj.getDataEntityType().getName()) ? "department" : "adminorg";
        waitDispObj.set(adminOrgName, getDispbatchapprem(obj, "adminorg"));
        String postPattern = (String) getDispbatchapprem(obj, "postpattern");
        waitDispObj.set("postpattern", postPattern);
        waitDispObj.set("ismainpost", getDispbatchapprem(obj, "ismainpost"));
        waitDispObj.set("postype", getDispbatchapprem(obj, "postype"));
        // Only one of stposition, position or job is copied, chosen by the pattern. For example,
        // "2" copies dispbatchapprem.job to job and leaves the other two as they were, and an
        // empty pattern copies none of them.
        if (!postPattern.isEmpty()) {
            waitDispObj.set(IMMUTABLE_MAP.get(postPattern), getDispbatchapprem(obj, IMMUTABLE_MAP.get(postPattern)));
        }
        // Unlike the appointment/removal-entity variant, job level and grade are copied even when
        // the source value is null.
        waitDispObj.set("joblevel", getDispbatchapprem(obj, "joblevel"));
        waitDispObj.set("jobgrade", getDispbatchapprem(obj, "jobgrade"));
        waitDispObj.set("cadrecategory", getDispbatchapprem(obj, "cadrecategory"));
        // The name is taken as stored on the entry instead of being rebuilt, and only when the
        // entry exposes that field.
        if (flag && obj.containsProperty("dispbatchapprem.apositionname")) {
            waitDispObj.set("apositionname", obj.get("dispbatchapprem.apositionname"));
        }
    }

    private Object getDispbatchapprem(DynamicObject obj, String param) {
        // For example, param "company" reads dispbatchapprem.company.
        return obj.get("dispbatchapprem." + param);
    }

    /**
     * 从任免记录表更新待处理、任免记录表
     *
     * @param obj
     * @param waitDispObj
     */
    private void setWaitDispObjFormAppremEntity(DynamicObject obj, DynamicObject waitDispObj, boolean flag) {
        // Fields are read from obj by their plain names, without the dispbatchapprem prefix.
        waitDispObj.set("company", obj.get("company"));
        String adminOrgName = "soecadm_apprem".equals(waitDispObj.getDataEntityType().getName()) ? "department" : "adminorg";
        waitDispObj.set(adminOrgName, obj.get("adminorg"));
        String postPattern = obj.getString("postpattern");
        waitDispObj.set("postpattern", postPattern);
        waitDispObj.set("ismainpost", obj.get("ismainpost"));
        waitDispObj.set("postype", obj.get("postype"));
        if (!postPattern.isEmpty()) {
            waitDispObj.set(IMMUTABLE_MAP.get(postPattern), obj.get(IMMUTABLE_MAP.get(postPattern)));
        }
        // Job level and grade overwrite the target only when obj has the property and a non-null
        // value; otherwise the target keeps its current value.
        if (obj.containsProperty("joblevel") && !Objects.isNull(obj.get("joblevel"))) {
            waitDispObj.set("joblevel", obj.get("joblevel"));
        }
        if (obj.containsProperty("jobgrade") && !Objects.isNull(obj.get("jobgrade"))) {
            waitDispObj.set("jobgrade", obj.get("jobgrade"));
        }
        waitDispObj.set("cadrecategory", obj.get("cadrecategory"));
        if (flag) {
            // generatePositionName appends the name into the builder, and the builder's text
            // replaces apositionname.
            StringBuilder builder = new StringBuilder();
            dispActivityBillApplicationService.generatePositionName(builder, obj);
            waitDispObj.set("apositionname", builder.toString());
        }
    }

    /**
     * Same flow as updateWaitDispAndAppremByAppremEntity, but the rows are dispatch-batch entries
     * read through dispbatchapprem paths. Every matched wait-dispatch record gets the entry's own
     * apositionname without any check of the appointment type.
     */
    public void updateWaitDispAndAppremByAppremEntity4Oa(final List<DynamicObject> dispBatchApprems) {
        if (dispBatchApprems.isEmpty()) {
            return;
        }
        //更新待处理表
        List<Long> waitDispIds = dispBatchApprems.stream().map(obj -> obj.getLong("dispbatchapprem.waitdisp")).collect(Collectors.toList());
        DynamicObject[] waitDispObjs = waitDispQueryService.queryByIds(waitDispIds);
        dispBatchApprems.forEach(obj -> Arrays.stream(waitDispObjs).filter(waitDispObj -> obj.getLong("dispbatchapprem.waitdisp") == waitDispObj.getLong("id"))
                .forEach(waitDispObj -> setWaitDispObjFromDispBatchApprem(obj, waitDispObj, true)));

        //更新任免记录
        List<Long> appermIds = dispBatchApprems.stream().map(obj -> obj.getLong("dispbatchapprem.appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        // Appointment/removal records are updated with flag false, so their apositionname is left
        // unchanged.
        dispBatchApprems.forEach(obj -> Arrays.stream(appRemInfos).filter(appRemInfo ->
                obj.getLong("dispbatchapprem.appremid") == appRemInfo.getLong("id")).forEach(
                appRemInfo -> setWaitDispObjFromDispBatchApprem(obj, appRemInfo, false)));

        // The save and regeneration order matches the non-OA flow above.
        waitDispApplicationService.updateDatas(waitDispObjs);
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));

        //回写组织任职信息
        Set<Long> appremregids = Arrays.stream(waitDispObjs).map(pass -> pass.getLong("appremregid")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(new ArrayList<>(appremregids), true);
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
        List<Person> personList = appointEditorService.genPersonList(new ArrayList<>(appremregids));
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
    }
}

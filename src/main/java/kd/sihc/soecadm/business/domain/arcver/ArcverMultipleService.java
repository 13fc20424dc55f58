/*
 * Implements the multi-record sub-check contract for the personnel archive verification area
 * (soecadm_arcver). Record access goes through the shared ArcverService. buildData copies edited
 * values from a popup collection onto stored records, and saveData then persists them. The class
 * also handles attachments on the record's attachment panel and builds show parameters for the
 * multi-choice popup and the single bill. Other methods convert between verification record ids
 * and sub-check ids, and check the current user's permission.
 */
package kd.sihc.soecadm.business.domain.arcver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sihc.soecadm.business.application.service.subcheck.list.IMultipleService;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckAreaEnum;

public class ArcverMultipleService implements IMultipleService {
    /**
     * Shared ArcverService singleton used by every method except getAttachments, upload,
     * getMultipleFormShowParameter, getAreaEnum, getPageId and judgeAuth.
     */
    private static final ArcverService arcverService = ArcverService.getInstance();
    @Override
    public List<DynamicObject> getSelectData(List<Long> ids) {
        // The ids are registration ids (appremregid), not verification record ids.
        return arcverService.getArcverByAppId(ids);
    }

    @Override
    public List<DynamicObject> buildData(DynamicObjectCollection collection) {
        // activityid 为档案审核记录自身的Id
        List<Long> activityIds = collection.stream().map(dyn -> dyn.getLong("activityid")).collect(Collectors.toList());
        List<DynamicObject> appvers = arcverService.getArcverById(activityIds);
        // Collectors.toMap throws IllegalStateException on a repeated key, so each activityid may
        // appear only once in the collection.
        Map<Long, DynamicObject> resultMapping = collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("activityid"),dyn -> dyn));
        for (DynamicObject appver : appvers) {
            // Records were loaded by these same activityids, so each one finds its source row
            // here.
            DynamicObject resDyn = resultMapping.get(appver.getLong("id"));
            // Only these five fields are copied; other fields keep their stored values. Nothing is
            // persisted until saveData is called.
            appver.set("solidate",resDyn.getDate("solidate"));
            appver.set("verdate",resDyn.getDate("verdate"));
            appver.set("verifier",resDyn.getDynamicObjectCollection("verifier"));
            appver.set("conobs",resDyn.getString("conobs"));
            appver.set("versitexplan",resDyn.getString("versitexplan"));
        }
        return appvers;
    }

    @Override
    public void saveData(List<DynamicObject> data) {
        arcverService.update(data);
    }



    @Override
    public List<Map<String, Object>> getAttachments(Object pkId) {
        // Attachments live on the "attachmentpanelap" panel of the verification record with the
        // given primary key.
        return AttachmentServiceHelper.getAttachments("soecadm_arcver",pkId,"attachmentpanelap");
    }

    @Override
    public void upload(Object pkId, List<Map<String, Object>> attachments) {
        AttachmentServiceHelper.upload("soecadm_arcver",pkId, "attachmentpanelap",attachments);
    }

    @Override
    public FormShowParameter getMultipleFormShowParameter(List<Long> ids, IFormPlugin plugin, boolean popFailTips) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_mulchoicepop");
        formShowParameter.setCaption(SubCheckAreaEnum.ARCVER.getAreaName());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The popup receives this class's name under "param", plus the ids, the operation caption
        // and whether to show failure tips.
        formShowParameter.setCustomParam("param",this.getClass().getName());
        formShowParameter.setCustomParam("subCheckList_ids",ids);
        formShowParameter.setCustomParam("opcaption", ResManager.loadKDString("干部人事档案审核", "AppRemRecTabService_7", "sihc-soecadm-business", new Object[0]));
        formShowParameter.setCustomParam("poptips",popFailTips);
        // On close, the plugin's callback is invoked with action id "multipleChoose".
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin,"multipleChoose"));
        return formShowParameter;
    }

    @Override
    public BillShowParameter getSingleBillShowParameter(Long pkId,IFormPlugin plugin) {
        // pkId is a registration id and is translated to the verification record id. That id is
        // null when no record exists for the registration.
        Long arcVerIdByAppremregId = arcverService.getArcVerIdByAppremregId(pkId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_arcver");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setPkId(arcVerIdByAppremregId);
        // On close, the plugin's callback is invoked with action id "singleChoose".
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, "singleChoose"));
        return billShowParameter;
    }

    @Override
    public List<Long> getSubCheckIdsByActivityIds(List<Long> acIds) {
        // Two hops inside ArcverService: record ids become registration ids, which become
        // sub-check ids.
        return arcverService.getSubCheckIdsByAcIds(acIds);
    }

    @Override
    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        return arcverService.getActivityDynBySubCheckIds(subIds);
    }

    @Override
    public SubCheckAreaEnum getAreaEnum() {
        return SubCheckAreaEnum.ARCVER;
    }

    @Override
    public String getPageId() {
        return "soecadm_arcver";
    }

    @Override
    public boolean judgeAuth() {
        // Checks the current user against the soecadm app and soecadm_arcver form, using a fixed
        // permission item id.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soecadm_arcver", "3FM8QAESF7ZG");
    }
}

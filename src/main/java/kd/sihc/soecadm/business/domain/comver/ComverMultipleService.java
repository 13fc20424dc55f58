/*
 * Adapts soecadm_comver records to the sub-check list's multi-select and single-record editing
 * flows. Reads, lookups and saves go through the shared ComverService singleton.
 * getMultipleFormShowParameter opens a batch popup that receives this class's name, and
 * getSingleBillShowParameter opens one record. Records are tied to a registration through
 * appremregid. Activity ids here are the record ids themselves, which is how buildData and
 * getSubCheckIdsByActivityIds join back to stored records.
 */
package kd.sihc.soecadm.business.domain.comver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sihc.soecadm.business.application.service.subcheck.list.IMultipleService;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckAreaEnum;

public class ComverMultipleService implements IMultipleService {
    private static final ComverService comverService  = ComverService.getInstance();

    @Override
    public List<DynamicObject> getSelectData(List<Long> ids) {
        return comverService.getComverByAppId(ids);
    }

    @Override
    public List<DynamicObject> buildData(DynamicObjectCollection collection) {
        // Each edited row's activityid is the id of the record it edits. Collectors.toMap below
        // throws IllegalStateException if two rows share one activityid.
        List<Long> activityIds = collection.stream().map(dyn -> dyn.getLong("activityid"))
                .collect(Collectors.toList());
        List<DynamicObject> comvers = comverService.getComverById(activityIds);
        Map<Long, DynamicObject> resultMapping = collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("activityid"), dyn -> dyn));
        // Copies the five edited fields from the matching row onto the freshly loaded record, so
        // that saveData persists them. Each loaded record finds a row because it was fetched by
        // exactly these ids.
        for (DynamicObject comver : comvers) {
            DynamicObject comDyn = resultMapping.get(comver.getLong("id"));
            comver.set("solidate", comDyn.getDate("solidate"));
            comver.set("verdate", comDyn.getDate("verdate"));
            comver.set("verifier", comDyn.getDynamicObjectCollection("verifier"));
            comver.set("conobs", comDyn.getString("conobs"));
            comver.set("versitexplan", comDyn.getString("versitexplan"));
        }
        return comvers;
    }

    @Override
    public void saveData(List<DynamicObject> data) {
        comverService.update(data);
    }

    @Override
    public List<Map<String, Object>> getAttachments(Object pkId) {
        return null;
    }

    @Override
    public void upload(Object pkId, List<Map<String, Object>> attachments) {

    }

    @Override
    public FormShowParameter getMultipleFormShowParameter(List<Long> ids, IFormPlugin plugin, boolean popFailTips) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_mulchoicepop");
        formShowParameter.setCaption(SubCheckAreaEnum.COMVER.getAreaName());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The popup receives this class name and the selected ids. Its close callback reports back
        // to the plugin under multipleChoose.
        formShowParameter.setCustomParam("param", this.getClass().getName());
        formShowParameter.setCustomParam("subCheckList_ids", ids);
        formShowParameter.setCustomParam("opcaption", SubCheckAreaEnum.COMVER.getAreaName());
        formShowParameter.setCustomParam("poptips", popFailTips);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "multipleChoose"));
        return formShowParameter;
    }

    @Override
    public BillShowParameter getSingleBillShowParameter(Long pkId, IFormPlugin plugin) {

        // pkId is a registration id, not a record id. It is mapped to the record id, which is null
        // when no record exists for that registration.
        Long comVerIdByAppremregId = comverService.getComVerIdByAppremregId(pkId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_comver");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setPkId(comVerIdByAppremregId);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, "singleChoose"));
        return billShowParameter;
    }

    @Override
    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        return comverService.getActivityDynBySubCheckIds(subIds);
    }

    @Override
    public List<Long> getSubCheckIdsByActivityIds(List<Long> acIds) {
        return comverService.getSubCheckIdsByAcIds(acIds);
    }

    @Override
    public SubCheckAreaEnum getAreaEnum() {
        return SubCheckAreaEnum.COMVER;
    }

    @Override
    public String getPageId() {
        return "soecadm_comver";
    }

    @Override
    public boolean judgeAuth() {
        // Checks the current user against a fixed permission item on the soecadm_comver page of
        // the soecadm app.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "soecadm", "soecadm_comver", "3FM8SRWW7AWV");
    }
}

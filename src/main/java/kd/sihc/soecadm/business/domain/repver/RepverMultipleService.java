/*
 * Adapts soecadm_repver records to the multiple-choice flow of the sub-check list. It builds the
 * modal and single-bill show parameters, copies edited values from a popup collection onto stored
 * records in buildData, and persists them in saveData. Lookups between application ids, record ids
 * and sub-check ids are delegated to the shared RepverService instance. Attachments are not
 * supported: getAttachments returns null and upload does nothing.
 */
package kd.sihc.soecadm.business.domain.repver;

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

/**
 * soecadm_subcheck的多选service
 */
public class RepverMultipleService implements IMultipleService {

    private static final RepverService repverService = RepverService.getInstance();

    @Override
    public List<DynamicObject> getSelectData(List<Long> ids) {
        //将传进来的整个任免申请信息查出来
        return repverService.getRepverByAppId(ids);
    }

    @Override
    public List<DynamicObject> buildData(DynamicObjectCollection collection) {
        // Each row's activityid holds a stored record id, and all of these ids are loaded in one
        // query.
        List<Long> activityIds = collection.stream().map(dyn -> dyn.getLong("activityid")).collect(Collectors.toList());
        List<DynamicObject> repvers = repverService.getRepverById(activityIds);
        // Duplicate activityid values make toMap throw IllegalStateException. Because the records
        // were loaded by these same ids, every loaded record finds its row.
        Map<Long, DynamicObject> resultMapping = collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("activityid"), dyn -> dyn));
        for (DynamicObject repver : repvers) {
            // 将activity里面的数据转换存储到仓库实体当中
            DynamicObject repDyn = resultMapping.get(repver.getLong("id"));
            // Only these five fields are copied. The records change in memory and reach the
            // database only when saveData runs.
            repver.set("solidate", repDyn.getDate("solidate"));
            repver.set("verdate", repDyn.getDate("verdate"));
            repver.set("verifier", repDyn.getDynamicObjectCollection("verifier"));
            repver.set("conobs", repDyn.getString("conobs"));
            repver.set("versitexplan", repDyn.getString("versitexplan"));
        }
        return repvers;
    }

    @Override
    public void saveData(List<DynamicObject> data) {
      // 数据转换到库之后，持久化修改
        repverService.update(data);
    }

    /**
     * Returns null rather than an empty list, so callers must handle a null result.
     */
    @Override
    public List<Map<String, Object>> getAttachments(Object pkId) {
       //单据暂无转换之前的业务附件，直接返回
        return null;
    }

    @Override
    public void upload(Object pkId, List<Map<String, Object>> attachments) {
        // 单据暂无可上传附件
    }

    @Override
    public FormShowParameter getMultipleFormShowParameter(List<Long> ids, IFormPlugin plugin, boolean popFailTips) {
        // 获取弹窗的参数
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_mulchoicepop");
        formShowParameter.setCaption(SubCheckAreaEnum.REPVER.getAreaName());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The service class name, the selected ids, the caption and the fail-tip flag travel to
        // the popup as custom parameters. Closing the popup calls the plugin back with the key
        // multipleChoose.
        formShowParameter.setCustomParam("param", this.getClass().getName());
        formShowParameter.setCustomParam("subCheckList_ids", ids);
        formShowParameter.setCustomParam("opcaption", SubCheckAreaEnum.REPVER.getAreaName());
        formShowParameter.setCustomParam("poptips", popFailTips);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "multipleChoose"));
        return formShowParameter;
    }

    @Override
    public BillShowParameter getSingleBillShowParameter(Long pkId, IFormPlugin plugin) {
        // pkId is an application id here. It is mapped to the record id, which is null when no
        // record exists for that application, and that possibly null value becomes the bill's
        // primary key.
        Long repVerIdByAppremregId = repverService.getRepVerIdByAppremregId(pkId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_repver");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setPkId(repVerIdByAppremregId);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, "singleChoose"));
        return billShowParameter;
    }

    @Override
    public List<Long> getSubCheckIdsByActivityIds(List<Long> acIds) {
        return repverService.getSubCheckIdsByAcIds(acIds);
    }

    @Override
    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        return repverService.getActivityDynBySubCheckIds(subIds);
    }

    @Override
    public SubCheckAreaEnum getAreaEnum() {
        return SubCheckAreaEnum.REPVER;
    }

    @Override
    public String getPageId() {
        return "soecadm_repver";
    }

    @Override
    public boolean judgeAuth() {
        // Checks a fixed permission item on soecadm_repver for the current user in app soecadm.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm",  "soecadm_repver", "3FM8R4O+MHSU");

    }
}

/*
 * Serves the solver area of the sub-check list. It loads solver rows by application id, copies the
 * fields edited in a multi-choice popup onto freshly loaded solver rows, and saves them. It also
 * builds the modal show parameters for that popup and for a single solver bill. Every data access
 * goes through the shared SolverService singleton, so lookups by application id, by solver id and
 * by sub-check id all read the same soecadm_solver entity. For buildData to pair the popup's rows
 * with the stored rows, each popup row must carry the solver id under activityid.
 */
package kd.sihc.soecadm.business.domain.solver;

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
 * @Description soecadm_solver 实现
 */
public class SolverMultipleService implements IMultipleService {

    private static final SolverService solverService = SolverService.getInstance();

    @Override
    // 根据入离调任申请ID查找对应得实体表
    public List<DynamicObject> getSelectData(List<Long> ids) {
        return solverService.getSolverByAppId(ids);
    }

    @Override
    // 根据选择的人员构建最终的实体类
    public List<DynamicObject> buildData(DynamicObjectCollection collection) {
        // Each popup row's activityid holds a solver id. Those ids reload the stored solver rows,
        // and those loaded rows become the objects that are changed and returned.
        List<Long> activityIds = collection.stream()
                .map(dyn -> dyn.getLong("activityid"))
                .collect(Collectors.toList());
        List<DynamicObject> solvers = solverService.getSolverById(activityIds);
        // Keyed by activityid so that each loaded solver finds its popup row by its own id. Two
        // popup rows with the same activityid make toMap throw IllegalStateException.
        Map<Long, DynamicObject> resultMapping = collection.stream().collect(Collectors.toMap(dyn -> dyn.getLong("activityid"), dyn -> dyn));

        for (DynamicObject solver : solvers) {
            DynamicObject solDyn = resultMapping.get(solver.getLong("id"));
            // Only these five fields are carried over, and every other field keeps its stored
            // value. Example: a popup row with activityid 7 and a new verdate sets verdate on the
            // loaded solver whose id is 7.
            solver.set("solidate", solDyn.getDate("solidate"));
            solver.set("verdate", solDyn.getDate("verdate"));
            solver.set("verifier", solDyn.getDynamicObjectCollection("verifier"));
            solver.set("conobs", solDyn.getString("conobs"));
            solver.set("versitexplan", solDyn.getString("versitexplan"));
        }

        return solvers;
    }

    @Override
    // 保存数据
    public void saveData(List<DynamicObject> data) {
        solverService.update(data);
    }

    @Override
    // 获取附件数据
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
        formShowParameter.setCaption(SubCheckAreaEnum.SOLVER.getAreaName());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("param", this.getClass().getName());
        formShowParameter.setCustomParam("subCheckList_ids", ids);
        formShowParameter.setCustomParam("opcaption", SubCheckAreaEnum.SOLVER.getAreaName());
        formShowParameter.setCustomParam("poptips", popFailTips);
        // When the modal closes, the calling plugin gets the callback key multipleChoose. The
        // custom params carry this class's name, the selected ids, the caption and whether to show
        // failure tips.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "multipleChoose"));
        return formShowParameter;
    }

    @Override
    public BillShowParameter getSingleBillShowParameter(Long pkId, IFormPlugin plugin) {
        // The incoming pkId is an application id. It is mapped to the solver row id, which is null
        // when no solver row references that application.
        Long solVerIdByAppremregId = solverService.getSolVerIdByAppremregId(pkId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_solver");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setPkId(solVerIdByAppremregId);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, "singleChoose"));
        return billShowParameter;
    }

    /**
     * 根据活动ID获取复核ID集合
     */
    @Override
    public List<Long> getSubCheckIdsByActivityIds(List<Long> acIds) {
        return solverService.getSubCheckIdsByAcIds(acIds);
    }

    /**
     * 根据复核ID获取实体数据
     */
    @Override
    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        return solverService.getActivityDynBySubCheckIds(subIds);
    }

    @Override
    public SubCheckAreaEnum getAreaEnum() {
        return SubCheckAreaEnum.SOLVER;
    }

    @Override
    public String getPageId() {
        return "soecadm_solver";
    }

    @Override
    public boolean judgeAuth() {
        // Checks the current user against a fixed permission item on the soecadm_solver entity in
        // the soecadm app.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "soecadm", "soecadm_solver", "3FM8S+MR/8RM");
    }
}

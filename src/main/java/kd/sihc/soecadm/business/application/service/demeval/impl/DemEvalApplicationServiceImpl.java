/*
 * Runs the democratic evaluation operations that a form view triggers. Each public method changes
 * fields on the evaluation object and hands evaluation-task work to the handle domain service. It
 * then saves the evaluation and its linked evaluation-person records through the other two domain
 * services, and updates the client by showing notifications, refreshing parent and list views, and
 * opening or closing pages. An evaluation-person record is tied to an evaluation through
 * demevalid, demevalno and activitystatus, and saveDemEval, delDemEval and terDemEval keep that
 * link in step with the evalrealentry rows. When a domain call returns an unsuccessful
 * ResponseDTO, most methods show its message and return before their later updates.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.demeval.IDemEvalApplicationService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalHandleDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 民主测评应用服务实现
 */
public class DemEvalApplicationServiceImpl implements IDemEvalApplicationService {

    /**
     * Static, so one instance of each service is shared by all callers of this class. The three
     * domain services are built directly, while the activity bill service comes from
     * ServiceFactory.
     */
    private static final IDemEvalDomainService demEvalDomainService = new DemEvalDomainServiceImpl();

    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();

    private static final IDemEvalHandleDomainService demEvalHandleDomainService = new DemEvalHandleDomainServiceImpl();

    /**
     * Only compDemEval uses this service, to pass the activity tasks of the evaluation persons.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    /**
     * Sets task status "3" on every given evaluation in memory and loads every person linked to
     * those ids. Persons whose activitystatus is "3" move to "1". Results, saves and activity-task
     * passing happen only after compEvalTask succeeds. Results are copied for the first evaluation
     * in the list only, so the list must not be empty.
     */
    @Override
    public void compDemEval(List<DynamicObject> demEvalList, IFormView view) {
        List<Long> demEvalIdList = demEvalList.stream().map(demEval -> {
            demEval.set("evaltaskstatus", "3");
            return demEval.getLong("id");
        }).collect(Collectors.toList());
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(demEvalIdList);
        // 更新对应的民主人员测评状态为“已完成”
        demEvalPerList.forEach(demEvalPer -> {
            // Persons in any other status keep it; for example, a person at "0" stays "0".
            if ("3".equals(demEvalPer.getString("activitystatus"))) {
                demEvalPer.set("activitystatus", "1");
            }
        });
        // compEvalTask runs before any save, so if it fails, the status changes made above stay in
        // memory and are never stored.
        ResponseDTO<Long> compResDTO = demEvalHandleDomainService.compEvalTask(demEvalList);
        if (!compResDTO.getSuccess()) {
            view.showTipNotification(compResDTO.getMessage());
            return;
        }

        // 获取测评任务的结果并设到民主测评实体中
        getAndSetEvalTaskResult(demEvalList.get(0));

        // The evaluation is saved after getAndSetEvalTaskResult, so the copied totals and
        // subperevalentity rows are stored together with the new status.
        demEvalDomainService.updateDemEval(demEvalList);
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
        // 通过测评人员对应的活动任务
        activityBillCommonService.batchThroughTask(demEvalPerList.toArray(new DynamicObject[0]));
        view.showSuccessNotification(ResManager.loadKDString("完成民主测评。",
                "DemEvalApplicationServiceImpl_3", "sihc-soecadm-business", new Object[0]));
        // 刷新卡片
        view.invokeOperation("refresh");
        // 刷新列表
        if ("soecadm_evaltracklist".equals(view.getEntityId())) {
            // Here the view itself is the task tracking list, so listPageRefresh uses the
            // listPageId cached on it or, if there is none, refreshes its parent.
            listPageRefresh(view, view);
        }
    }

    /**
     * Detaches every person linked to the given evaluations by setting demevalid to 0 and
     * demevalno to empty. Persons at activitystatus "3" return to "0", and persons in other
     * statuses keep theirs. The task is deleted before the persons are updated. This method does
     * not delete the evaluation records themselves.
     */
    @Override
    public void delDemEval(List<DynamicObject> demEvalList) {
        List<Long> idList = demEvalList.stream().map(demEval -> demEval.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(idList);
        demEvalPerList.forEach(demEvalPer -> {
            demEvalPer.set("demevalid", 0L);
            demEvalPer.set("demevalno", "");
            if ("3".equals(demEvalPer.getString("activitystatus"))) {
                demEvalPer.set("activitystatus", "0");
            }
        });
        //删除对应的任务
        demEvalHandleDomainService.delEvalTask(demEvalList);
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
    }

    /**
     * Stamps the start date and replaces any existing task with a new real-name or anonymous task,
     * then starts it. On success it sets task status "2", saves, opens the task tracking list and
     * closes this card. delEvalTask runs before the new task is built, so a failed init leaves the
     * evaluation without its earlier task.
     */
    @Override
    public void initDemEval(DynamicObject demEval, IFormView view) {
        demEval.set("startdate", new Date());
        String realAnon = demEval.getString("realorcryptonym");
        // 先删除原有的测评任务，再创建
        demEvalHandleDomainService.delEvalTask(Collections.singletonList(demEval));
        ResponseDTO<DynamicObject> initResDTO;
        // Any value other than "1", including null, takes the anonymous branch.
        if ("1".equals(realAnon)) {
            initResDTO = demEvalHandleDomainService.initRealEvalTask(demEval);
        } else {
            initResDTO = demEvalHandleDomainService.initAnonEvalTask(demEval);
        }
        // 初始化测评任务失败
        if (!initResDTO.getSuccess()) {
            // A failed init with an empty message returns without any notification.
            if (StringUtils.isNotEmpty(initResDTO.getMessage())) {
                view.showTipNotification(initResDTO.getMessage());
            }
            return;
        }

        // The new task must be set here, because startEvalTask and showEvalTaskFormHandle both
        // read evaltask and evaltask.id from the evaluation.
        demEval.set("evaltask", initResDTO.getResult());
        ResponseDTO<Long> startResDTO = demEvalHandleDomainService.startEvalTask(demEval);
        // 启动测评任务任务失败
        if (!startResDTO.getSuccess()) {
            view.showTipNotification(startResDTO.getMessage());
            return;
        }
        // Messages are sent once on a background pool without waiting, for the started task only.
        ThreadPools.executeOnce("sendMsg", () -> demEvalHandleDomainService.sendMsg(demEval));
        // The message task was handed off before this line, so the background sendMsg call may see
        // the evaluation before or after this status change.
        demEval.set("evaltaskstatus", "2");
        // The form's own save runs first. saveDemEval then relinks persons from evalrealentry and
        // refreshes this view.
        view.invokeOperation("save");
        saveDemEval(demEval, view);
        //显示测评任务的listView
        IFormView evalTaskView = showEvalTaskFormHandle(demEval, view);
        //刷新list列表
        IFormView parentView = view.getParentView();
        // The list's page id is cached on the task view under listPageId, so later operations
        // started from that task view can refresh this list through listPageRefresh.
        if (Objects.nonNull(parentView)) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
            evalTaskView.getPageCache().put("listPageId",parentView.getPageId());
        }
        evalTaskView.showSuccessNotification(ResManager.loadKDString("发起民主测评成功。",
                "DemEvalApplicationServiceImpl_4", "sihc-soecadm-business", new Object[0]));
        // Pushes the notification queued on the task view to the client before this card closes.
        view.sendFormAction(evalTaskView);
        // 关闭此卡片
        view.close();
    }

    //显示测评任务的listview
    private IFormView showEvalTaskFormHandle(DynamicObject demEval, IFormView view) {
        // Opens soecadm_evaltracklist in a new main tab, with the task id as custom parameter
        // taskid and a caption built from billno. It returns the opened view, looked up by the
        // show parameter's page id; initDemEval writes its cache entry and notification into that
        // view.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 打开测评任务列表
        formShowParameter.setFormId("soecadm_evaltracklist");
        formShowParameter.setCustomParam("taskid", demEval.getLong("evaltask.id"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String caption = ResManager.loadKDString("民主测评-%s", "DemEvalBillList_1",
                "sihc-soecadm-formplugin", new Object[]{demEval.getString("billno")});
        formShowParameter.setCaption(caption);
        view.showForm(formShowParameter);
        return view.getView(formShowParameter.getPageId());
    }

    /**
     * Checks add permission while the form is in ADDNEW status and update permission otherwise. It
     * stops only when a result is returned and that result is unsuccessful; a null result lets it
     * continue. When the task status is not "1", a read-only preview of the existing task opens.
     * At "1", the task is rebuilt, saved and shown in the slide panel.
     */
    @Override
    public void viewDemEval(DynamicObject demEval, IFormView view) {
        OperationResult operationResult;
        if (OperationStatus.ADDNEW.equals(view.getFormShowParameter().getStatus())) {
            // 新增状态校验新增权限，否则校验修改权限
            operationResult = view.invokeOperation("perm_add");
        } else {
            operationResult = view.invokeOperation("perm_update");
        }
        if (Objects.nonNull(operationResult) && !operationResult.isSuccess()) {
            return;
        }

        String realAnon = demEval.getString("realorcryptonym");
        // 测评任务状态不为“1”，则打开测评任务预览
        if (!"1".equals(demEval.getString("evaltaskstatus"))) {
            showEvalTaskShowViewHandle(demEval, view);
            return;
        }

        // 测评任务状态为“1”，则重新初始化测评任务并显示测评实况面板
        demEvalHandleDomainService.delEvalTask(Collections.singletonList(demEval));
        ResponseDTO<DynamicObject> initResDTO;
        if ("1".equals(realAnon)) {
            initResDTO = demEvalHandleDomainService.initRealEvalTask(demEval);
        } else {
            initResDTO = demEvalHandleDomainService.initAnonEvalTask(demEval);
        }
        if (!initResDTO.getSuccess()) {
            if (StringUtils.isNotEmpty(initResDTO.getMessage())) {
                view.showTipNotification(initResDTO.getMessage());
            }
            return;
        }

        demEval.set("evaltask",  initResDTO.getResult());
        view.invokeOperation("save");
        saveDemEval(demEval, view);
        showEvalTaskSlideHandle(demEval, view);
    }

    /**
     * Brings person records in line with evalrealentry. Each person referenced by a row gets
     * activitystatus "3" plus this evaluation's id and billno, whatever its earlier status. Each
     * person still linked to this evaluation but missing from the rows is reset to "0", id 0 and
     * an empty number. Example: with rows for persons 10 and 11 and stored links to 11 and 12,
     * persons 10 and 11 are linked and 12 is released, all in one update.
     */
    @Override
    public void saveDemEval(DynamicObject demEval, IFormView view) {
        DynamicObjectCollection evalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
        List<Long> demEvalPerIdList = evalEntryList.stream().map(evalEntry -> evalEntry.getLong("demevalper")).collect(Collectors.toList());
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByIdList(demEvalPerIdList);
        demEvalPerList.forEach(demEvalPer -> {
            demEvalPer.set("activitystatus", "3");
            demEvalPer.set("demevalid", demEval.getLong("id"));
            demEvalPer.set("demevalno", demEval.getString("billno"));
        });
        // This lookup reads the stored links, so it sees the state from before the update below.
        List<DynamicObject> selDemEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(Collections.singletonList(demEval.getLong("id")));
        List<DynamicObject> pendingDemEvalPerList = selDemEvalPerList.stream().filter(selDemEvalPer -> !demEvalPerIdList.contains(selDemEvalPer.getLong("id"))).map(selDemEvalPer -> {
            selDemEvalPer.set("activitystatus", "0");
            selDemEvalPer.set("demevalid", 0L);
            selDemEvalPer.set("demevalno", "");
            return selDemEvalPer;
        }).collect(Collectors.toList());
        demEvalPerList.addAll(pendingDemEvalPerList);
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
        view.invokeOperation("refresh");
        view.showSuccessNotification(ResManager.loadKDString("保存成功。",
                "DemEvalApplicationServiceImpl_5", "sihc-soecadm-business", new Object[0]));
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * Reads newplanenddate from this view's model, so it must be called from a form that has that
     * field. The task is adjusted before the evaluation is saved. The refresh, notification and
     * close happen only when a parent view exists; without one the change is still saved, but the
     * view stays open and shows no message.
     */
    @Override
    public void adjEndDate(DynamicObject demEval, IFormView view) {
        Date newPlanEndDate = (Date) view.getModel().getValue("newplanenddate");
        demEval.set("planenddate", newPlanEndDate);
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.adjPlanEndDate(demEval);
        if (!resDTO.getSuccess()) {
            if (StringUtils.isNotEmpty(resDTO.getMessage())) {
                view.showTipNotification(resDTO.getMessage());
            }
            return;
        }
        demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("调整结束日期成功。",
                    "DemEvalApplicationServiceImpl_2", "sihc-soecadm-business", new Object[0]));
            view.sendFormAction(view.getParentView());
            // Passing the parent lets listPageRefresh use a listPageId cached on it, or otherwise
            // the parent's own parent.
            listPageRefresh(view, view.getParentView());
            view.close();
        }
    }

    /**
     * Unlike the other operations, a failure here is shown as an error notification. After the
     * task accepts the new relations, the evaluation is saved and saveDemEval relinks persons who
     * were added to or removed from evalrealentry.
     */
    @Override
    public void adjEvalRlt(DynamicObject demEval, IFormView view) {
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.adjEvalRelation(demEval);
        if (!resDTO.getSuccess()) {
            view.showErrorNotification(resDTO.getMessage());
            return;
        }
        demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        saveDemEval(demEval, view);
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("调整评价关系成功。",
                    "DemEvalApplicationServiceImpl_0", "sihc-soecadm-business", new Object[0]));
            view.sendFormAction(view.getParentView());
            listPageRefresh(view, view.getParentView());
            view.close();
        }
    }

    /**
     * Sets task status "4", the termination date and the reason from terminatersn before calling
     * terEvalTask, so the task service receives these fields; a failure returns without saving
     * them. Linked persons at "3" are reset to "0", but unlike in delDemEval, their demevalid and
     * demevalno stay set.
     */
    @Override
    public void terDemEval(DynamicObject demEval, IFormView view) {
        demEval.set("evaltaskstatus", "4");
        demEval.set("terminationdate", new Date());
        demEval.set("terminationexplain", view.getModel().getValue("terminatersn"));
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.terEvalTask(demEval);
        if (!resDTO.getSuccess()) {
            view.showTipNotification(resDTO.getMessage());
            return;
        }
        demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(Collections.singletonList(demEval.getLong("id")));
        demEvalPerList.forEach(demEvalPer -> {
            if ("3".equals(demEvalPer.getString("activitystatus"))) {
                demEvalPer.set("activitystatus", "0");
            }
        });
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("终止民主测评成功。",
                    "DemEvalApplicationServiceImpl_1", "sihc-soecadm-business", new Object[0]));
            view.sendFormAction(view.getParentView());
            listPageRefresh(view, view.getParentView());
            view.close();
        }
    }

    /**
     * If evalTaskView has a listPageId in its page cache, that page is fetched through view and
     * refreshed; otherwise evalTaskView's parent is refreshed. The refresh action is always sent
     * through view. Nothing happens when the chosen list view is null.
     */
    private void listPageRefresh(IFormView view, IFormView evalTaskView) {
        String listPageId = evalTaskView.getPageCache().get("listPageId");
        if(StringUtils.isEmpty(listPageId)) {
            IFormView listView = evalTaskView.getParentView();
            if (Objects.nonNull(listView)) {
                listView.invokeOperation("refresh");
                view.sendFormAction(listView);
            }
        }else{
            IFormView listView = view.getView(listPageId);
            if (Objects.nonNull(listView)) {
                listView.invokeOperation("refresh");
                view.sendFormAction(listView);
            }
        }
    }

    /**
     * Wraps each returned name in Chinese quotation marks, so abc becomes “abc”. The DTO's success
     * flag and message are kept. A null or empty result is returned unchanged. The view argument
     * is not used.
     */
    @Override
    public ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval, IFormView view) {
        ResponseDTO<List<String>> resDTO = demEvalHandleDomainService.getIncompleteEvaluator(demEval);
        List<String> msgList = resDTO.getResult();
        if (CollectionUtils.isNotEmpty(msgList)) {
            List<String> newMsgList = msgList.stream().map(errorMsg -> "“".concat(errorMsg).concat("”")).collect(Collectors.toList());
            resDTO.setResult(newMsgList);
        }
        return resDTO;
    }

    /**
     * Reads task results for the first content entry of the evaluation's task. It returns a DTO
     * holding true only when every result row is fully evaluated. When the result map is null or
     * empty, it returns the domain service's DTO instead, so callers see two result shapes.
     */
    @Override
    public ResponseDTO<?> getAnonIncompleteEvaluator(DynamicObject demEval, IFormView view) {
        DynamicObject evalTask = demEval.getDynamicObject("evaltask");
        DynamicObjectCollection contentEntryList = evalTask.getDynamicObjectCollection("contententryentity");
        ResponseDTO<Map<Long, List<Map<String, Object>>>> resDTO = demEvalHandleDomainService.getEvalTaskResult(demEval.getLong("evaltask.id"));
        Map<Long, List<Map<String, Object>>> resMap = resDTO.getResult();
        if (MapUtils.isNotEmpty(resMap)) {
            List<Map<String, Object>> resList = resMap.get(contentEntryList.get(0).getLong("id"));
            // Objects.equals compares the boxed values. Rows with total 5 and complete 5, and
            // total 5 and complete 3, give false; two nulls count as equal.
            boolean allEvaluated = resList.stream().allMatch(res -> Objects.equals(res.get("totalevalnum"), res.get("completeevalnum")));
            return new ResponseDTO<>(allEvaluated);
        }
        return resDTO;
    }

    /**
     * 切换到当前测评任务汇总视图
     */
    private void showEvalTaskSlideHandle(DynamicObject demEval, IFormView view) {
        // Stores the task id and the first content entry id in the soecadm_evaltaskview app cache,
        // under keys suffixed with the global session id so that sessions do not overwrite each
        // other. It then queues client actions that set soecadm_evaltaskview as the right-side
        // slide form at offset 0 and send showSlideBill with show "false". The evaluation must
        // have a task with at least one content entry.
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask").getDynamicObjectCollection("contententryentity");
        IAppCache iAppCache = AppCache.get("soecadm_evaltaskview");
        iAppCache.put("evalTaskId".concat(RequestContext.get().getGlobalSessionId()), demEval.getLong("evaltask.id"));
        iAppCache.put("contententryentityid".concat(RequestContext.get().getGlobalSessionId()), contentEntryList.get(0).getLong("id"));
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        Map<String, Object> setMap = new HashMap<>(3);
        setMap.put("dc", "right");
        setMap.put("formId", "soecadm_evaltaskview");
        setMap.put("offset", 0);
        proxy.addAction("setSlideBillFormId", setMap);

        Map<String, Object> showMap = new HashMap<>(3);
        showMap.put("formId", "soecadm_evaltaskview");
        showMap.put("show", "false");
        proxy.addAction("showSlideBill", showMap);
    }

    /**
     * 显示民主测评对应的测评任务预览视图
     */
    private void showEvalTaskShowViewHandle(DynamicObject demEval, IFormView view) {
        // Opens soeem_evaltaskpreview read-only in a new main tab, passing the task id and the
        // first content entry id. It needs a task with at least one content entry.
        FormShowParameter formShowParameter = new FormShowParameter();
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask").getDynamicObjectCollection("contententryentity");
        // 显示测评任务预览视图
        formShowParameter.setFormId("soeem_evaltaskpreview");
        formShowParameter.setCustomParam("evalTaskId", demEval.getLong("evaltask.id"));
        formShowParameter.setCustomParam("contententryentityid", contentEntryList.get(0).getLong("id"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        view.showForm(formShowParameter);
    }

    /**
     * Copies each result item onto every evalrealentry row whose appremper matches it: by
     * person.number when type is "0", by telephone when type is "1". A match overwrites the four
     * totals and adds detail rows. Items under every content entry key are walked, so a person
     * listed under two keys is written twice. Returns early if the evaluation or task is missing,
     * the call fails, the result is null or there are no rows.
     */
    @Override
    public void getAndSetEvalTaskResult(DynamicObject demeval) {
        if (HRObjectUtils.isEmpty(demeval) || demeval.get("evaltask") == null) {
            // 如果民主测评为空或者测评任务为空，直接返回
            return;
        }
        ResponseDTO<Map<Long, List<Map<String, Object>>>> evalTaskResult = demEvalHandleDomainService.getEvalTaskResult(demeval.getLong("evaltask.id"));
        if (evalTaskResult.getSuccess() && evalTaskResult.getResult() != null) {
            DynamicObjectCollection evalRealEntry = demeval.getDynamicObjectCollection("evalrealentry");
            if (CollectionUtils.isEmpty(evalRealEntry)) {
                return;
            }
            Map<Long, List<Map<String, Object>>> resultMap = evalTaskResult.getResult();
            resultMap.forEach((key,value) -> {
                value.forEach(perItem -> {
                    for (DynamicObject evalEntry:evalRealEntry) {
                        DynamicObject appRemPer = evalEntry.getDynamicObject("appremper");
                        String type = appRemPer.getString("type");
                        String personNumber = appRemPer.getString("person.number");
                        String telephone = appRemPer.getString("telephone");
                        String perNumber = (String) perItem.get("pernumber");
                        String perTelephone = (String) perItem.get("telephone");
                        // Rows with any other type value never match and keep their earlier
                        // totals.
                        if (("0".equals(type) && HRStringUtils.equals(personNumber, perNumber))
                                || ("1".equals(type) &&HRStringUtils.equals(telephone,perTelephone))) {
                            evalEntry.set("totalevalnum",perItem.get("totalevalnum"));
                            evalEntry.set("waiverevalnum",perItem.get("waiverevalnum"));
                            evalEntry.set("totalscore",perItem.get("totalscore"));
                            evalEntry.set("indicatorevaltype",perItem.get("indicatorevaltype"));
                            // 如果有明细结果，就加入到对应的子表
                            if (Objects.nonNull(perItem.get("totaleval"))
                                    && CollectionUtils.isNotEmpty((List) perItem.get("totaleval"))) {
                                DynamicObjectCollection subPerevalEntity = evalEntry.getDynamicObjectCollection("subperevalentity");
                                ((List) perItem.get("totaleval")).forEach((Consumer<Map>) evalItem -> {
                                    // Rows are added after any rows already present, so two calls
                                    // on the same object give two copies of each detail row.
                                    DynamicObject entry = subPerevalEntity.addNew();
                                    entry.set("optname",evalItem.get("optname"));
                                    entry.set("optsindicaseq",evalItem.get("optsindicaseq"));
                                    entry.set("optvotes",evalItem.get("optvotes"));
                                    entry.set("optratio",evalItem.get("optratio"));
                                });
                            }
                        }
                    }

                });
            });
        }
    }
}

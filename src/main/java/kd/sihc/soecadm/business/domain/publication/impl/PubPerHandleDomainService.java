/*
 * Persists one publicity subject together with the publicity batch held in an embedded view. It
 * does this for a save action, an enter-publicity action and an enter-and-push action. Each action
 * starts with pubBatHandle, which reads both data entities, gives the batch an id when it has
 * none, adds one subject row and links the subject to the batch id. The two enter actions then run
 * validateHandle and stop if it fails. The three actions then set activitystatus "3", pass the
 * pair through the shared batch service's authHandle, update the subject, insert the batch and
 * call showFormHandle to refresh this view and its parent.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.util.CollectionUtils;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerHandleDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <strong>干部任免-单个公示服务领域实现类</strong>
 *
 */
@Deprecated
public class PubPerHandleDomainService implements IPubPerHandleDomainService {

    /**
     * One static instance shared by every call of this class; only its authHandle is used here,
     * always with a one-element subject list and the batch.
     */
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    /**
     * 单个保存按钮服务处理
     */
    @Override
    public void savePubHandle(IFormView view, AbstractOperate abstractOperate) {
        // 获取待保存"公示单据"和"单个公示"信息
        Pair<DynamicObject, DynamicObject> pair = pubBatHandle(view, Boolean.FALSE);
        DynamicObject pubPer = pair.getLeft();
        DynamicObject pubBat = pair.getRight();
        // 公示对象状态：3
        pubPer.set("activitystatus", "3");
        pubBatHandleDomainService.authHandle(Collections.singletonList(pubPer), pubBat);
        CommonRepository.update(pubPer, "soecadm_pubper");
        CommonRepository.insert(pubBat, "soecadm_pubbat");
        showFormHandle(view, abstractOperate);
    }

    /**
     * 单个进入公示服务处理
     */
    @Override
    public void enterPubHandle(IFormView view, AbstractOperate abstractOperate) {
        // 获取待保存"公示单据"和"单个公示"信息
        Pair<DynamicObject, DynamicObject> pair = pubBatHandle(view, Boolean.TRUE);
        DynamicObject pubPer = pair.getLeft();
        DynamicObject pubBat = pair.getRight();
        // On failure nothing is written, but the in-memory changes pubBatHandle already made to
        // both views, such as the added subject row and iscfmpub, stay in place.
        if (!validateHandle(pubBat, abstractOperate, view)) {
            return;
        }
        // pushstatus is reset to "0" only when document-system integration is on; otherwise the
        // batch keeps whatever value it had.
        Boolean isPub = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        // 集成公文系统
        if (isPub) {
            // OA"推送标识"默认为：未推送
            pubBat.set("pushstatus", "0");
        }
        // 进入公示
        pubPer.set("activitystatus", "3");
        pubBatHandleDomainService.authHandle(Collections.singletonList(pubPer), pubBat);
        CommonRepository.update(pubPer, "soecadm_pubper");
        CommonRepository.insert(pubBat, "soecadm_pubbat");
        showFormHandle(view, abstractOperate);
    }

    /**
     * 单个进入公示和推送服务处理
     */
    @Override
    public void enterAndPushPubHandle(IFormView view, AbstractOperate abstractOperate) {
        // 获取待保存"公示单据"和"单个公示"信息
        Pair<DynamicObject, DynamicObject> pair = pubBatHandle(view, Boolean.TRUE);
        DynamicObject pubPer = pair.getLeft();
        DynamicObject pubBat = pair.getRight();
        if (!validateHandle(pubBat, abstractOperate, view)) {
            return;
        }
        // 进入公示
        pubPer.set("activitystatus", "3");
        // 已推送
        pubBat.set("pushstatus", "1");
        // pushstatus is set to "1" here without checking integration, and the push to the document
        // system runs only after the subject update and batch insert.
        pubBatHandleDomainService.authHandle(Collections.singletonList(pubPer), pubBat);
        CommonRepository.update(pubPer, "soecadm_pubper");
        CommonRepository.insert(pubBat, "soecadm_pubbat");
        // 推送公示单据到公文系统
        IntegrateDocSysService.getInstance().pushPublicity(Collections.singletonList(pubBat));
        showFormHandle(view, abstractOperate);
    }

    /**
     * 进入公示配置信息校验处理
     */
    private Boolean validateHandle(DynamicObject pubBat, AbstractOperate abstractOperate, IFormView view) {
        // 获取公示单据"公示开始日期""公示结束日期""公示模板"信息
        Date startDate = pubBat.getDate("pubstartdate");
        Date endDate = pubBat.getDate("pubenddate");
        Object pubTmpl = pubBat.get("pubtmpl");
        // 对"公示开始日期""公示结束日期""公示模板"信息进行校验
        List<String> errorMsgList = new ArrayList<>(10);
        // The three checks are independent, so every missing field is reported together; for
        // example, a missing start date and template yield two messages and take the dialog path
        // below.
        if (Objects.isNull(startDate)) {
            errorMsgList.add(ResManager.loadKDString("请填写\"公示开始日期\"。",
                "PubPerHandleDomainService_1", "sihc-soecadm-business", new Object[] {}));
        }
        if (Objects.isNull(endDate)) {
            errorMsgList.add(ResManager.loadKDString("请填写\"公示结束日期\"。",
                "PubPerHandleDomainService_2", "sihc-soecadm-business", new Object[] {}));
        }
        if (Objects.isNull(pubTmpl)) {
            errorMsgList.add(ResManager.loadKDString("请填写\"公示模板\"。",
                "PubPerHandleDomainService_3", "sihc-soecadm-business", new Object[] {}));
        }
        // 校验通过，则直接返回
        if (CollectionUtils.isEmpty(errorMsgList)) {
            return Boolean.TRUE;
        }
        // 校验不通过，则存在两种情况
        if (1 == errorMsgList.size()) {
            // ①只存在一条校验信息时显示提示
            view.showErrorNotification(errorMsgList.get(0));
        } else {
            // ②存在多条校验信息时显示校验失败弹框
            String titleMessage = CommonErrorMsgUtils.getFailMsg(abstractOperate.getOperateName().getLocaleValue());
            // With two or three messages, an operation result form titled with the failure text
            // for the current operation name lists all of them instead of a single notification.
            FormShowParameter showParameter =
                GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            view.showForm(showParameter);
        }
        return Boolean.FALSE;
    }

    /**
     * 单个公示服务处理后，弹框展示处理
     */
    private void showFormHandle(IFormView view, AbstractOperate abstractOperate) {
        // Shows success for the current operation name, switches this form to view status,
        // refreshes this form and its parent, then sends the parent view's actions, so a parent
        // view is required.
        view.showSuccessNotification(CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue()));
        view.setStatus(OperationStatus.VIEW);
        view.invokeOperation("refresh");
        view.getParentView().invokeOperation("refresh");
        view.sendFormAction(view.getParentView());
    }

    /**
     * 构造待保存的"单个公示"和"公示单据"信息
     */
    private Pair<DynamicObject, DynamicObject> pubBatHandle(IFormView view, Boolean isEnterPub) {
        // 获取"单个公示-单据视图"对象数据实体
        DynamicObject pubPer = view.getModel().getDataEntity(true);
        // 获取"公示单据-公示信息"对象
        String pageId = view.getPageCache().get("pageId");
        // The batch view is found through the page id stored under "pageId" in this form's page
        // cache, so that entry must be set before any of the actions run.
        IFormView pubBatView = view.getView(pageId);
        DynamicObject pubBat = pubBatView.getModel().getDataEntity(true);
        // 设置组织为单个公示授权组织
        pubBat.set("org", pubPer.get("org"));
        // 若"公示单据"属于新增的数据，则需要为"公示单据"下单个公示信息列表属性设置"公示单据ID"
        if (0L == pubBat.getLong("id")) {
            // An unsaved batch has id 0; generating the id now lets the subject's pubbatid, set at
            // the end, point at the batch that is inserted afterwards.
            pubBat.set("id", ID.genLongId());
        }
        // 设置"公示单据-公示信息"单个公示"公示对象ID""公示对象姓名""公示对象工号""试任职务"
        pubBatView.getModel().batchCreateNewEntryRow("per_entity", 1);
        // The four values go into row 0, which is the row just created only when per_entity held
        // no rows before.
        pubBatView.getModel().setValue("pubperid", pubPer.get("id"), 0);
        pubBatView.getModel().setValue("pubpername", pubPer.get("fullname"), 0);
        pubBatView.getModel().setValue("pubperno", pubPer.get("fullnumber"), 0);
        pubBatView.getModel().setValue("aposname", pubPer.get("apositionname"), 0);
        // 业务特殊处理
        if (isEnterPub) {
            // 设置"公示单据"是否已发起公示"为"是"
            pubBat.set("iscfmpub", Boolean.TRUE);
            // 获取"公示开始时间""公示结束日期"
            Date startDate = pubBat.getDate("pubstartdate");
            Date endDate = pubBat.getDate("pubenddate");
            // pubstatus changes only when both dates are set, compared with the start of today;
            // for a period from day 1 to day 5, today day 3 gives "1", today day 7 passes both
            // checks and ends at "2", and a day before day 1 leaves it unchanged.
            if (Objects.nonNull(startDate) && Objects.nonNull(endDate)) {
                // 若"当天日期">="公示开始日期"则直接"确认公示"
                if (DateUtils.getTodayStartDate().compareTo(startDate) >= 0) {
                    pubBat.set("pubstatus", "1");
                }
                // 若"公示结束日期"<"当天"则直接"公示结束"
                if (DateUtils.getTodayStartDate().compareTo(endDate) > 0) {
                    pubBat.set("pubstatus", "2");
                }
            }
        }
        // 设置"公示对象信息"单据"公示单据ID"
        pubPer.set("pubbatid", pubBat.getLong("id"));
        return Pair.of(pubPer, pubBat);
    }
}

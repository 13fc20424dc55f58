/*
 * Saves a publication batch from its bill form together with the person records listed in its
 * entry grid. Each person record is checked by status: records in status 1 or 2 are rejected with
 * a message, and the rest are linked to the batch and set to status 3. Then permissions, person
 * records, the batch and uploaded attachments are saved, and a success notice or a result form is
 * shown. Persons removed from the grid that had status 3 are reset to status 0 with no batch, and
 * finally the parent list is refreshed.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description：保存公示策略服务
 */
public class SavePubApplication extends IPubStrategyApplicationService {

    private static final IPubPerDomainService pubPerDomainService = new PubPerDomainService();
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // 企业公示单据
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // A new batch has id 0, so an id is generated first; the persons accepted below store this
        // id as pubbatid, and the attachments are filed under it.
        if (0L == pubBat.getLong("id")) {
            pubBat.set("id", ID.genLongId());
        }
        // 企业公示人员列表
        DynamicObjectCollection pubPerEntryList = pubBat.getDynamicObjectCollection("per_entity");
        // 页面上的人员id
        List<Long> pubPerIdList = pubPerEntryList.stream()
                .map(pubPerEntry -> pubPerEntry.getLong("pubperid"))
                .collect(Collectors.toList());
        // 人员公示单据
        List<DynamicObject> pubPerList = pubPerDomainService.selectPubPerListByIdList(pubPerIdList);
        // 错误提示文案缓存
        List<String> errorMsgList = new ArrayList<>();
        // 成功的人员id list
        List<Long> successIdList = new ArrayList<>();
        // 操作成功的人员列表
        List<DynamicObject> filterPubPerList = pubPerList.stream()
                .filter(pubPer -> {
                    String activityStatus = pubPer.getString("activitystatus");
                    if ("2".equals(activityStatus)) {
                        // 已中止
                        errorMsgList.add(pubPer.getString("fullname").concat("：")
                                .concat(CommonErrorMsgUtils.getTerminateMsg(abstractOperate.getOperateName().getLocaleValue())));
                        return false;
                    } else if ("1".equals(activityStatus)) {
                        // 已待录入
                        errorMsgList.add(pubPer.getString("fullname").concat("：")
                                .concat(CommonErrorMsgUtils.getPendingInputMsg(abstractOperate.getOperateName().getLocaleValue())));
                        return false;
                    }
                    // Only records that pass both status checks reach here; because the fields are
                    // set inside the filter, the returned list already carries the new batch link
                    // and status 3.
                    pubPer.set("pubbatid", pubBat.getLong("id"));
                    pubPer.set("activitystatus", "3");
                    successIdList.add(pubPer.getLong("id"));
                    return true;
                })
                .collect(Collectors.toList());

        // If no person was accepted, nothing is saved: the result form lists the error messages,
        // and the batch, persons and attachments stay unchanged.
        if (CollectionUtils.isEmpty(successIdList)) {
            // 都没有成功
            String titleMessage = CommonErrorMsgUtils.getFailMsg(abstractOperate.getOperateName().getLocaleValue());
            FormShowParameter showParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, Boolean.FALSE);
            view.showForm(showParameter);
        } else {
            // 有成功的单据
            String titleMessage = CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue());
            // Compares accepted person ids against grid rows: with three rows and one terminated
            // person, two ids are accepted, so 2 is not 3 and the partial branch runs.
            if (successIdList.size() == pubPerEntryList.size()) {
                // 全部成功
                view.showSuccessNotification(titleMessage);
            } else {
                // 过滤掉主动改变人员状态 但操作失败的
                pubPerEntryList.removeIf(pubPerEntry -> !successIdList.contains(pubPerEntry.getLong("pubperid")));
                // 部分成功
                FormShowParameter showParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, Boolean.FALSE);
                view.showForm(showParameter);
            }
            // 增加权限
            pubBatHandleDomainService.authHandle(filterPubPerList, pubBat);
            // 更新人员表和批核单
            pubPerDomainService.updatePubPer(filterPubPerList);
            pubBatDomainService.updatePubBat(pubBat);
            // 更新附件，保存到真文件服务
            AttachmentPanel panel = (AttachmentPanel) view.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            List<Map<String, Object>> tempAttachmentList = attachmentDataList.stream()
                    .map(attachmentData -> {
                        // Only temporary attachments are moved to the file service, with the url
                        // replaced by the stored path; non-temporary ones map to null and are
                        // dropped, so only newly added files are uploaded.
                        if (AttachmentServiceHelper.isTempAttachment(attachmentData)) {
                            String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentData.get("url").toString(), "soecadm",
                                    "soecadm_pubbat", pubBat.get("id"), attachmentData.get("name").toString());
                            // 设置url
                            attachmentData.put("url", filePath);
                            return attachmentData;
                        }
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // 调用上传文件方法
            AttachmentServiceHelper.upload("soecadm_pubbat", pubBat.get("id"), "attachmentpanelap", tempAttachmentList);
        }

        // 处理通过从单据体删除的企业公示人员数据
        String pubPerIdStr = view.getPageCache().get("pubPerId");
        // The page cache holds a comma-separated list of person ids, and ids still present in the
        // grid are filtered out, so only persons removed from the grid are processed. This runs
        // whether or not any person was accepted above.
        if (StringUtils.isNotEmpty(pubPerIdStr)) {
            List<Long> delPubPerIdList = Arrays.asList(pubPerIdStr.split(",")).stream()
                    .map(Long::valueOf)
                    .filter(delPubPerId -> !pubPerIdList.contains(delPubPerId))
                    .collect(Collectors.toList());
            List<DynamicObject> delPubPerList = pubPerDomainService.selectPubPerListByIdList(delPubPerIdList);
            // Only removed persons in status 3 are reset to status 0 with pubbatid 0; removed
            // persons in other statuses are not written back.
            List<DynamicObject> newDelPubPerList = delPubPerList.stream()
                    .filter(delPubPer -> "3".equals(delPubPer.getString("activitystatus")))
                    .map(delPubPer -> {
                        // 删除已录入的 恢复默认状态
                        delPubPer.set("activitystatus", "0");
                        delPubPer.set("pubbatid", 0L);
                        return delPubPer;
                    })
                    .collect(Collectors.toList());
            pubPerDomainService.updatePubPer(newDelPubPerList);
        }

        // 刷新列表数据
        view.getParentView().invokeOperation("refresh");
        // 刷新列表状态列
        view.sendFormAction(view.getParentView());
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }
}

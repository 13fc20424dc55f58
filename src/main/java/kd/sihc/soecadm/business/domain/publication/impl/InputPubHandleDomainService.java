/*
 * Saves a publication batch entered on a form. It gives the batch a new id, loads the
 * change-person records named by the form's person entries, and keeps only those that pass the
 * status check, collecting one message for each rejected record. If none pass, it shows the
 * messages and stops without saving. Otherwise it stores attachments, runs authorization handling,
 * links the accepted records to the batch with status "3", drops rejected rows and saves the
 * batch. It then reverts cached records that are no longer on the form, reports the outcome,
 * refreshes the parent view and closes the form.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;
import kd.sihc.soecadm.common.utils.NumberNameConvertUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 录入发文单
 */
public class InputPubHandleDomainService implements IInputPubHandleDomainService {

    /**
     * One instance is shared by every instance of this class; it supplies the Word upload and
     * authorization steps used during save.
     */
    private final static IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    /**
     * The steps run in a fixed order: validation fills errorMsgList and successIdList, the early
     * exit reads them, and the success message reads them again after saving.
     */
    @ExcludeGeneratedReport
    @SuppressWarnings("deprecation")
    @Override
    public void savePubHandle(IFormView view, AbstractOperate abstractOperate) {
        // 获取表单数据
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // A new id is assigned on every save before anything else, because accepted records get it
        // as pubbatid and permanent attachments are filed under it.
        pubBat.set("id", ID.genLongId());
        DynamicObjectCollection pubPerEntryList = pubBat.getDynamicObjectCollection("per_entity");
        // These ids are used twice: to load the records, and later to tell which cached ids were
        // removed from the form.
        List<Long> pubPerIdList = pubPerEntryList.stream().map(pubPerEntry -> pubPerEntry.getLong("pubperid"))
            .collect(Collectors.toList());
        // 获取变动人员数据
        List<DynamicObject> pubPerList = CommonRepository.selectByIdList(pubPerIdList, "soecadm_pubper");
        // 定义返回的错误信息集合及校验成功的人员id集合用于生成返回的错误信息结果提示窗口和发文单中的分录
        List<String> errorMsgList = new ArrayList<>();
        // getFilterPubPerList fills this list as a side effect; it is not returned.
        List<Long> successIdList = new ArrayList<>();
        // 获取校验成功的变动人员数据
        List<DynamicObject> filterPubPerList = getFilterPubPerList(abstractOperate, pubBat, pubPerList, errorMsgList,
            successIdList);
        // 获取是否更新推送数据
        Boolean integrationOASys = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        // With document-system integration on, pushstatus is forced to "0" so that saving from
        // this form does not push.
        if (integrationOASys) {
            // 集成OA界面录入时不进行推送
            pubBat.set("pushstatus", "0");
        }
        // 设置创建时间和修改时间
        Date newDate = new Date();
        pubBat.set("createtime", newDate);
        pubBat.set("modifytime", newDate);
        // 处理有异常的情况，提示错误信息
        if (CollectionUtils.isEmpty(successIdList)) {
            // Nothing is saved here. Only accepted records are changed in memory, and there are
            // none, so no record is left half-updated.
            failMsgHandle(view, abstractOperate, errorMsgList);
            return;
        }
        // 处理附件数据
        if (pubBat.getBoolean("ispubtmpl")) {
            // In template mode the batch url becomes whatever wordUploadHandle returns, and the
            // attachment panel is ignored.
            pubBat.set("url", pubBatHandleDomainService.wordUploadHandle(pubBat, view));
        } else {
            AttachmentPanel panel = view.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            // 将暂存附件更新成正式附件
            List<Map<String, Object>> tempAttachmentList = attachmentDataList.stream().map(attachmentData -> {
                // 判断附件是暂存附件还是正式附件
                if (AttachmentServiceHelper.isTempAttachment(attachmentData)) {
                    // Each temporary attachment is copied to the file service under soecadm_pubbat
                    // and the new batch id, and its url is replaced with the permanent path.
                    String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentData.get("url").toString(),
                        "soecadm", "soecadm_pubbat", pubBat.get("id"), attachmentData.get("name").toString());
                    attachmentData.put("url", filePath);
                    return attachmentData;
                }
                // Attachments that are already permanent map to null and are filtered out, so only
                // newly promoted temporary ones are uploaded.
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toList());
            // Binds the promoted attachments to the attachmentpanelap control of the new batch id.
            AttachmentServiceHelper.upload("soecadm_pubbat", pubBat.get("id"), "attachmentpanelap",
                tempAttachmentList);
        }
        // 处理授权相关信息
        pubBatHandleDomainService.authHandle(filterPubPerList, pubBat);
        // 更改变动人员状态为处理中
        CommonRepository.update(filterPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
        // 异常发文数据不进行保存
        pubBat.getDynamicObjectCollection("per_entity")
            .removeIf(pubPer -> !successIdList.contains(pubPer.getLong("pubperid")));
        // 保存发文单
        CommonRepository.update(pubBat, "soecadm_pubbat");
        // 清空存储的变动人员信息
        delPubPerHandle(view, pubPerIdList);
        // 保存成功后提示业务成功信息
        successMsgHandle(view, abstractOperate, pubPerEntryList, errorMsgList, successIdList);
        // 表单操作关闭和刷新
        formRefreshHandle(view);
    }

    @Override
    public void enterPubHandle(IFormView view, AbstractOperate abstractOperate) {
    }

    @Override
    public void enterAndPushPubHandle(IFormView view, AbstractOperate abstractOperate) {
    }

    /**
     * 表单刷新和关闭处理
     *
     * @param view 表单视图
     */
    private void formRefreshHandle(IFormView view) {
        // 刷新父视图
        IFormView parentView = view.getParentView();
        // Without a parent view there is nothing to refresh, and the form is only closed.
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            // Sends the refresh queued on the parent along with this view's response, so the
            // client receives it before the form closes.
            view.sendFormAction(parentView);
        }
        // 关闭表单
        view.close();
    }

    /**
     * 处理保存成功后的信息提示
     *
     * @param view            表单视图
     * @param abstractOperate 操作
     * @param errorMsgList    错误信息集合
     * @param successIdList   校验成功的变动人员id集合
     */
    @ExcludeGeneratedReport
    private void successMsgHandle(IFormView view, AbstractOperate abstractOperate,
                                  DynamicObjectCollection pubPerEntryList, List<String> errorMsgList,
                                  List<Long> successIdList) {
        // Messages go to the grandparent because this form is closed and its parent is refreshed.
        // If either ancestor is missing, no message is shown.
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        IFormView gradnparentView = parentView.getParentView();
        if (gradnparentView == null) {
            return;
        }
        if (CollectionUtils.isEmpty(errorMsgList)) {
            // 全部成功时弹出成功提示
            String titleMessage = CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue());
            gradnparentView.showSuccessNotification(titleMessage);
        } else {
            // The total is rejected plus accepted; for example, 3 messages and 5 ids give a total
            // of 8 with 5 successes.
            String titleMessage = CommonErrorMsgUtils.getPartSuccessMsg(errorMsgList.size() + successIdList.size(),
                abstractOperate.getOperateName().getLocaleValue(), successIdList.size());
            FormShowParameter showParameter =
                GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            gradnparentView.showForm(showParameter);
        }
        // Delivers the notification or form queued on the grandparent.
        view.sendFormAction(gradnparentView);
    }

    /**
     * 处理保存失败后的信息提示
     *
     * @param view         表单视图
     * @param abstractOperate 操作
     * @param errorMsgList 错误信息集合
     */
    @ExcludeGeneratedReport
    private void failMsgHandle(IFormView view, AbstractOperate abstractOperate, List<String> errorMsgList) {
        String titleMessage = CommonErrorMsgUtils.getFailMsg(abstractOperate.getOperateName().getLocaleValue());
        // A single message such as "<name>：<text>" is shown as just "<text>", taking the part
        // after the first full-width colon that getFilterPubPerList added.
        if (1 == errorMsgList.size()) {
            view.showErrorNotification(StringUtils.substringAfter(errorMsgList.get(0), "："));
        } else {
            // Any other count, zero included, is shown as a list in the operation result form
            // under the failure title.
            FormShowParameter showParameter =
                GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            view.showForm(showParameter);
        }
    }

    /**
     * Status "2" is rejected with the terminate message, and "1" or "3" with the pending-input
     * message. Every other value, "0" included, passes. A passing record is changed in memory:
     * pubbatid gets the batch id, status becomes "3", and its id is added to successIdList.
     */
    @ExcludeGeneratedReport
    private List<DynamicObject> getFilterPubPerList(AbstractOperate abstractOperate, DynamicObject pubBat,
                                                    List<DynamicObject> pubPerList, List<String> errorMsgList, List<Long> successIdList) {
        // Names are looked up only for records that are not "0". A record with status "0" always
        // passes, so it never needs a name for a message.
        DynamicObject[] failPubPers = pubPerList.stream().filter(pubPer -> !"0".equals(pubPer.getString("activitystatus")))
            .toArray(DynamicObject[]::new);
        Map<Long, String> idNameMap = NumberNameConvertUtils.getIdNameMap(failPubPers);
        return pubPerList.stream().filter(pubPer -> {
            String activityStatus = pubPer.getString("activitystatus");
            // 已终止状态校验
            if ("2".equals(activityStatus)) {
                // The message has the form "<name>：<text>"; failMsgHandle relies on this
                // full-width colon.
                errorMsgList.add(idNameMap.get(pubPer.getLong("id")).concat("：")
                    .concat(CommonErrorMsgUtils.getTerminateMsg(abstractOperate.getOperateName().getLocaleValue())));
                return false;
            }
            // 待推送和处理中状态校验
            if ("1".equals(activityStatus) || "3".equals(activityStatus)) {
                errorMsgList.add(idNameMap.get(pubPer.getLong("id")).concat("：")
                    .concat(CommonErrorMsgUtils.getPendingInputMsg(abstractOperate.getOperateName().getLocaleValue())));
                return false;
            }
            // Uses the id set at the start of savePubHandle, so that assignment must come first.
            pubPer.set("pubbatid", pubBat.getLong("id"));
            pubPer.set("activitystatus", "3");
            successIdList.add(pubPer.getLong("id"));
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * 根据缓存的变动人员id集合和界面上的变动人员id集合，
     * 恢复界面上被移除的变动人员数据
     *
     * @param view            表单视图
     * @param pubPerIdList 界面上的变动人员id集合
     */
    private void delPubPerHandle(IFormView view, List<Long> pubPerIdList) {
        // Reads the comma-separated ids stored on the page under the key "pubPerId".
        String pubPerIdStr = view.getPageCache().get("pubPerId");
        delPubPerList(pubPerIdList, pubPerIdStr);
    }

    /**
     * 将界面上被移除的处理中变动人员数据
     * 恢复成初始状态并解除与发文单的关联
     *
     * @param pubPerIdList 界面上的变动人员id集合
     * @param pubPerIdStr  缓存的变动人员id，以逗号分隔
     */
    private void delPubPerList(List<Long> pubPerIdList, String pubPerIdStr) {
        // An empty or missing cache value means nothing was removed, so no query or update runs.
        if (StringUtils.isNotEmpty(pubPerIdStr)) {
            // The cached ids are parsed, and those still on the form are skipped; for example, a
            // cache of "1,2,3" with form ids [1,3] leaves [2].
            List<Long> delPubPerIdList = Arrays.asList(pubPerIdStr.split(",")).stream().map(Long::valueOf)
                .filter(delPubPerId -> !pubPerIdList.contains(delPubPerId)).collect(Collectors.toList());
            List<DynamicObject> delPubPerList = CommonRepository.selectByIdList(delPubPerIdList, "soecadm_pubper");
            // Only records still in status "3" are reset to "0", and their batch link is cleared
            // to 0. Records in any other status are left as they are.
            List<DynamicObject> newDelPubPerList = delPubPerList.stream()
                .filter(delPubPer -> "3".equals(delPubPer.getString("activitystatus"))).map(delPubPer -> {
                    delPubPer.set("activitystatus", "0");
                    delPubPer.set("pubbatid", 0L);
                    return delPubPer;
                }).collect(Collectors.toList());
            // The update runs even when no record qualifies, in which case the array is empty.
            CommonRepository.update(newDelPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
        }
    }
}

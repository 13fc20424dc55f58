/*
 * Runs the batch operations on public-notice batches ("soecadm_pubbat") and the persons they list
 * ("soecadm_pubper"): save, push, download, result entry, completion, viewing and deletion. Save,
 * push, download, result entry and completion share one pipeline. An optional status check comes
 * first. validatePubPerHandle then loads the batch persons into a shared list and sets apart
 * persons whose activity status is "2". getSuccessPubHandle subtracts the failed ids, a
 * persistence step follows, and showResultFormHandle reports the messages gathered per batch. The
 * message list, the person list and the failure pair are created per call and filled in place by
 * these helpers, so the order of the calls decides what each step sees. Word documents are built
 * from template keys through PARAM_MAP, and file downloads go through the temp file cache.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.application.service.attachment.BosAttachmentService;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordDomainServiceImpl;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.util.DownLoadUtils;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.TripleConsumer;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class PubBatHandleDomainService implements IPubBatHandleDomainService {

    private static final Log LOG = LogFactory.getLog(PubBatHandleDomainService.class);

    /**
     * Shared by all instances and obtained from ServiceFactory when the class loads; finishHandle
     * uses it to pass or terminate person tasks according to the publication result.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.
            getService(ActivityBillApplicationService.class);

    /**
     * Queries the Word template for the public-notice scenario and renders the document for
     * wordUploadHandle.
     */
    private static final DownLoadWordDomainService downloadService = new DownLoadWordDomainServiceImpl();

    /**
     * Loads the person records whose details become the personnel sentences in pubPerInfoHandle.
     */
    private static final IPubQueryService pubQueryService = new PubQueryService();

    /**
     * Fills employee or outsider fields into a person map and supplies the key-to-placeholder map
     * used to build each personnel sentence.
     */
    private static final IPubTempDomainService pubTempDomainService = new PubTempDomainService();

    /**
     * Records a generated Word file as an attachment of the batch so it can be found again by
     * panel and relative URL.
     */
    private static final BosAttachmentService bosAttachmentService = new BosAttachmentService();

    /**
     * Chooses the entry form by entry count: TRUE for exactly one entry (singleOperate), FALSE for
     * any other count (multiOperate). The map is static but filled in the constructor, so each new
     * instance rebinds both entries to itself.
     */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<Long>>> OPERATE_MAP = new ConcurrentHashMap<>(16);

    /**
     * Maps each template placeholder key to the handler that builds its WordDownParam;
     * getWordDownParamList looks up exactly the keys the template reports, so lookup is by exact
     * string.
     */
    private static final Map<String, BiFunction<DynamicObject, String, WordDownParam>> PARAM_MAP = new ConcurrentHashMap<>(16);

    public PubBatHandleDomainService() {
        OPERATE_MAP.put(Boolean.TRUE, this::singleOperate);
        OPERATE_MAP.put(Boolean.FALSE, this::multiOperate);

        // These six keys must equal the placeholder names returned by queryTpl, because a template
        // key with no entry here has no handler to call.
        PARAM_MAP.put("公示标题", this::titleHandle);
        PARAM_MAP.put("公示开始日期", this::startDateHandle);
        PARAM_MAP.put("公示结束日期", this::endDateHandle);
        PARAM_MAP.put("公示落款单位", this::inscOrgHandle);
        PARAM_MAP.put("公示人员信息", this::pubPerInfoHandle);
        PARAM_MAP.put("受理信息", this::recInfoHandle);

    }

    // =================== Service begin =====================

    @ExcludeGeneratedReport
    @Override
    public String wordUploadHandle(DynamicObject pubBat, IFormView view) {
        // 删除附件
        AttachmentServiceHelper.remove("soecadm_pubbat",
                String.valueOf(pubBat.getLong("id")), String.valueOf(pubBat.getLong("id")));
        // 获取模板
        Pair<Long, List<String>> tplPair = downloadService.queryTpl(BizScenarioEnum.PUBLIC_NOTICE, pubBat.getLong("pubtmpl.id"));

        // Existing attachments were already removed above, so when the template is missing (null
        // pair, template id 0 or no keys) the batch is left with no Word file and "" is returned,
        // which savePubHandle then stores in url.
        if (Objects.isNull(tplPair) || 0L == tplPair.getLeft() || CollectionUtils.isEmpty(tplPair.getRight())) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5",
                    "sihc-soecadm-business"));
            return "";
        }
        // substringAfter keeps what follows the first "-", e.g. billno "GS-0007" gives "0007"; a
        // billno without "-" gives "", so the second slot of the file name is empty.
        String billNoStr = StringUtils.substringAfter(pubBat.getString("billno"), "-");
        String titleName = ResManager.loadKDString("公示文件_%s_%s.docx", "PubBatHandleDomainService_4",
                "sihc-soecadm-business", DateUtils.getLocalDateStr(new Date(), "yyyyMMdd"), billNoStr);
        // The template's key list decides which parameters are built; the batch id and full billno
        // travel with the file name into the download request.
        DownLoadWordBO wordBO = new DownLoadWordBO(tplPair.getKey(), titleName, pubBat.getLong("id"), pubBat.getString("billno"),
                getWordDownParamList(pubBat, tplPair.getRight()), BizScenarioEnum.PUBLIC_NOTICE);
        // Only one BO is sent, so only the first result map is read, and its "data" entry is cast
        // to DownLoadResultBO.
        List<Map<String, Object>> loadFileList = downloadService.downLoadFile(Collections.singletonList(wordBO));
        DownLoadResultBO data = (DownLoadResultBO) loadFileList.get(0).get("data");
        String filePath = data.getFilePath();
        // An empty path means rendering produced no file; the same tip as for a missing template
        // is shown and "" is returned.
        if (StringUtils.isEmpty(filePath)) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5",
                    "sihc-soecadm-business"));
            return "";
        }
        // The size is passed as text to the attachment record, which binds the file to panel
        // "attachmentpanelap" of this batch; wordDownloadHandle and downloadHandle read that same
        // panel back.
        int fileSize = data.getFileSize();
        // 保存附件信息
        bosAttachmentService.saveAttachmentInfo(filePath,
                "soecadm_pubbat", String.valueOf(pubBat.getLong("id")), titleName, String.valueOf(fileSize),
                "attachmentpanelap", "");
        // The returned path is what savePubHandle stores in url and what wordDownloadHandle later
        // matches against an attachment's relativeUrl.
        return filePath;
    }

    @Override
    public void downloadPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        // Each entry is (success flag, billno, message); validatePubPerHandle adds at least one
        // per batch that was not already reported.
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();
        // Left holds failed batch ids, right holds excluded person ids; both start empty and are
        // filled in place by validatePubPerHandle.
        Pair<List<Long>, List<Long>> failPair = Pair.of(new ArrayList<>(), new ArrayList<>());

        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        // Left side are the batches that passed, right side the loaded persons not excluded.
        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);

        // Persisting before any download means batches marked "4" (every person ended) are deleted
        // and loaded persons saved whatever the download outcome.
        updateHandle(pubBatList, pubPerList);
        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // word下载
            if (PubOperateEnum.WORD_DOWNLOAD.getCode().equals(abstractOperate.getOperateKey())) {
                // A Word download serves only the first successful batch; a TRUE return means a
                // tip was already shown, so the result prompt is skipped.
                if (wordDownloadHandle(view, successPair.getLeft())) {
                    return;
                }
            } else if (PubOperateEnum.BAR_DOWNLOAD.getCode().equals(abstractOperate.getOperateKey())) {
                // The bar download turns the stored pubcontent_tag content of each template batch
                // into a PDF; other keys fall through to the attachment download below.
                pdfDownloadHandle(successPair.getLeft(), view);
            } else {
                // 文件下载
                downloadHandle(successPair.getLeft(), view);
            }
        }
        // 提示框展示
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.TRUE);
    }

    @ExcludeGeneratedReport
    private void pdfDownloadHandle(List<DynamicObject> pubBatList, IFormView view) {
        // Batches without a template produce nothing; each remaining batch becomes a separate PDF
        // titled with its billno and is downloaded on its own, with no zipping as in
        // downloadHandle.
        pubBatList.stream()
                .filter(pubBat -> pubBat.getBoolean("ispubtmpl"))
                .map(pubBat -> {
                    String title = ResManager.loadKDString("公示文件-%s", "PubBatHandleDomainService_2",
                            "sihc-soecadm-business", pubBat.getString("billno"));
                    return DownLoadUtils.toPdf(title, pubBat.getString("pubcontent_tag"));
                }).forEach(view::download);
    }

    /**
     * Returns TRUE when the caller must stop, after a tip has been shown for an empty url or a
     * url with no matching attachment.
     */
    @ExcludeGeneratedReport
    private Boolean wordDownloadHandle(IFormView view, List<DynamicObject> pubBatList) {
        // The caller only calls this with a non-empty list; batches after the first are ignored.
        DynamicObject pubBat = pubBatList.get(0);
        String wordUrl = pubBat.getString("url");
        if (StringUtils.isEmpty(wordUrl)) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5",
                    "sihc-soecadm-business"));
            return Boolean.TRUE;
        }
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_pubbat", pubBat.getLong("id"),
                "attachmentpanelap");
        // The url stored by wordUploadHandle identifies which panel attachment is the generated
        // Word file; all other attachments are skipped.
        Map<String, Object> wordAttachment = attachmentList.stream()
                .filter(attachment -> wordUrl.equals(attachment.get("relativeUrl")))
                .findFirst().orElse(null);
        if (Objects.isNull(wordAttachment)) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5",
                    "sihc-soecadm-business"));
            return Boolean.TRUE;
        }
        view.download(getDownloadUrl(wordAttachment));
        return Boolean.FALSE;
    }

    private void showResultFormHandle(List<DynamicObject> pubBatList, int successCount,
                                      List<Triple<Boolean, String, String>> errorMsgList, AbstractOperate abstractOperate, IFormView view, Boolean isDownload) {
        // A bar operation whose first batch is marked "4" means all its persons ended and the
        // batch is being deleted, so messages go to the parent view instead.
        boolean isInfoAllEnd = abstractOperate.getOperateKey().contains("bar")
                && "4".equals(pubBatList.get(0).getString("pubstatus"));
        // Operation keys containing "btn" also report on the parent view; otherwise the current
        // view is used.
        IFormView formView = (isInfoAllEnd || abstractOperate.getOperateKey().contains("btn"))
                ? view.getParentView() : view;
        // A single message is shown as a toast, its flag choosing success or error.
        if (1 == errorMsgList.size()) {
            Triple<Boolean, String, String> errorMsgTriple = errorMsgList.get(0);
            if (errorMsgTriple.getLeft()) {
                formView.showSuccessNotification(errorMsgTriple.getRight());
            } else {
                formView.showErrorNotification(errorMsgTriple.getRight());
            }
        } else {
            // When every batch succeeded only the first message is shown. The list is non-empty
            // because each batch receives a message in isFailPubBat unless it already had one, and
            // pubBatList.get(0) above already requires at least one batch.
            if (successCount == pubBatList.size()) {
                // 全部成功
                Triple<Boolean, String, String> errorMsgTriple = errorMsgList.get(0);
                formView.showSuccessNotification(errorMsgTriple.getRight());
            } else {
                // Partial success, e.g. 3 batches with 1 success: the title comes from
                // getPartSuccessMsg(3, operation name, 1) and each message becomes a detail line
                // "billno：message" in the operation result form.
                String titleMessage = CommonErrorMsgUtils.getPartSuccessMsg(pubBatList.size(),
                        abstractOperate.getOperateName().getLocaleValue(), successCount);
                List<String> newErrorMsgList = errorMsgList.stream()
                        .map(errorMsg -> errorMsg.getMiddle()
                                .concat("：")
                                .concat(errorMsg.getRight()))
                        .collect(Collectors.toList());
                FormShowParameter showParameter = GenerateFormShowParamUtils
                        .generateBosOperationResultFormShowParam(titleMessage, newErrorMsgList, false);
                formView.showForm(showParameter);
            }
        }

        // Downloads stop here, so neither the list nor the form is refreshed after files are sent.
        if (isDownload) {
            return;
        }

        // When the messages went to the parent, the parent is refreshed and pushed to the client
        // through sendFormAction, and this view is closed.
        if (isInfoAllEnd || abstractOperate.getOperateKey().contains("btn")) {
            formView.invokeOperation("refresh");
            view.sendFormAction(formView);
            view.close();
        }

        // A list parent is refreshed in any remaining case as well.
        IFormView parentView = view.getParentView();
        if (Objects.nonNull(parentView) && parentView instanceof IListView) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
        // 若是完成公示操作单据需要特殊处理
        if (PubOperateEnum.BAR_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())
                || PubOperateEnum.BTN_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
            // For both completion keys, complPubHandle itself refreshes or closes the view after
            // finishHandle, so no refresh is done here.
            return;
        }
        view.invokeOperation("refresh");
    }

    /**
     * pubPerList holds the persons loaded in getPubPerIdList, including any status and link
     * changes made by endHandle.
     */
    private void updateHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {
        //保存人员
        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        // 删除已完结批次
        Object[] delIds = pubBatList.stream()
                .filter(pubBat -> "4".equals(pubBat.getString("pubstatus")))
                .map(pubBat -> pubBat.getLong("id")).toArray();
        // Batches marked "4" by isFailPubBat (every person ended) are deleted rather than saved.
        CommonRepository.delete(delIds, "soecadm_pubbat");

        DynamicObject[] notDelPubBats = pubBatList.stream()
                .filter(pubBat -> !"4".equals(pubBat.getString("pubstatus")))
                .toArray(DynamicObject[]::new);

        //更新暂存数据
        List<Long> pubBatIdList = Arrays.stream(notDelPubBats).map(pubBat -> pubBat.getLong("id")).collect(Collectors.toList());
        // Only batches already stored are counted; when none of the remaining ids exists in the
        // table the update is skipped entirely.
        QFilter qFilter = new QFilter("id", "in", pubBatIdList);
        int count = CommonRepository.count(qFilter.toArray(), "soecadm_pubbat");

        if (0 == count) {
            return;
        }
        // Once at least one exists, every remaining batch is written, including its per_entity
        // collection trimmed of ended entries.
        CommonRepository.update(notDelPubBats, "soecadm_pubbat");
    }

    private Pair<List<DynamicObject>, List<DynamicObject>> getSuccessPubHandle(List<DynamicObject> pubBatList,
                                                                               List<DynamicObject> pubPerList, Pair<List<Long>, List<Long>> pair) {
        // Batch ids are boxed to Long for contains; an empty fail list keeps every batch.
        List<DynamicObject> successPubBatList = pubBatList.stream().filter(pubBat -> {
            if (CollectionUtils.isEmpty(pair.getLeft())) {
                return Boolean.TRUE;
            }
            return !pair.getLeft().contains(pubBat.getLong("id"));
        }).collect(Collectors.toList());

        // Persons are removed by id: those of already completed batches from
        // validatePubStatusHandle and those with activity status "2".
        List<DynamicObject> successPubPerList = pubPerList.stream().filter(pubPer -> {
            if (CollectionUtils.isEmpty(pair.getRight())) {
                return Boolean.TRUE;
            }
            return !pair.getRight().contains(pubPer.getLong("id"));
        }).collect(Collectors.toList());
        return Pair.of(successPubBatList, successPubPerList);
    }

    private void validatePubPerHandle(List<Triple<Boolean, String, String>> errorMsgList,
                                      Pair<List<Long>, List<Long>> failPair, List<DynamicObject> pubBatList,
                                      List<DynamicObject> pubPerList, AbstractOperate abstractOperate) {
        // Side effect: pubPerList is filled with every person linked to these batches, and later
        // steps save those objects.
        List<Long> endPubPerIdList = getPubPerIdList(pubBatList, pubPerList);

        // isFailPubBat also changes each batch, removing ended entries and possibly setting
        // pubstatus "4", and adds messages, so calling it twice would add a second message per
        // batch.
        List<Long> failPubBatIdList = pubBatList.stream()
                .filter(pubBat -> isFailPubBat(errorMsgList, abstractOperate, endPubPerIdList, pubBat))
                .map(pubBat -> pubBat.getLong("id"))
                .collect(Collectors.toList());

        failPair.getLeft().addAll(failPubBatIdList);
        // Ended persons are excluded from the success list whether or not their batch failed.
        failPair.getRight().addAll(endPubPerIdList);
    }

    private boolean isFailPubBat(List<Triple<Boolean, String, String>> errorMsgList, AbstractOperate abstractOperate,
                                 List<Long> endPubPerIdList, DynamicObject pubBat) {
        // The entries whose person is ended (status "2") decide the batch outcome; isFail then
        // tells whether an earlier check, such as validatePubStatusHandle or
        // validateIsPubTmplHandle, already reported this billno.
        DynamicObjectCollection perEntryList = pubBat.getDynamicObjectCollection("per_entity");
        List<DynamicObject> enterPerEntryList = perEntryList
                .stream()
                .filter(perEntry -> isEndPubPer(endPubPerIdList, perEntry))
                .collect(Collectors.toList());

        // 已经为失败数据
        boolean isFail = errorMsgList.stream()
                .map(Triple::getMiddle)
                .anyMatch(billNo -> pubBat.getString("billno").equals(billNo));

        // No ended persons: a success message is added unless the batch already has one, and FALSE
        // leaves any earlier failure in failPair unchanged.
        if (CollectionUtils.isEmpty(enterPerEntryList)) {
            // 当前批次中全部都未完结
            if (!isFail) {
                String errorMsg = CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue());
                errorMsgList.add(Triple.of(Boolean.TRUE, pubBat.getString("billno"), errorMsg));
            }
            return Boolean.FALSE;
        }

        // 当前批次中存在已完结人员
        Boolean isSuccess = Boolean.FALSE;
        String errorMsg;
        // All entries ended, e.g. 2 of 2: the batch is set to "4" and later deleted by
        // updateHandle or complPubHandle, and TRUE marks it failed.
        if (enterPerEntryList.size() == perEntryList.size()) {
            errorMsg = CommonErrorMsgUtils.getAllEndMsg();
            // 批次已完结
            pubBat.set("pubstatus", "4");
        } else {
            // 当前批次中部分已完结
            String pubPerName = enterPerEntryList.get(0).getString("pubpername");
            // Part ended, e.g. 1 of 3: the message names the first ended person and the count; a
            // batch not failed before stays successful with the remaining entries.
            if (isFail) {
                errorMsg = CommonErrorMsgUtils.getPartEndMsg(pubPerName, enterPerEntryList.size());
            } else {
                errorMsg = CommonErrorMsgUtils.getPartEndSuccessMsg(
                        abstractOperate.getOperateName().getLocaleValue(), pubPerName, enterPerEntryList.size());
                isSuccess = Boolean.TRUE;
            }
        }

        // Ended entries are dropped from the batch in memory, so later steps and the saved batch
        // no longer carry them.
        perEntryList.removeIf(perEntry -> isEndPubPer(endPubPerIdList, perEntry));

        errorMsgList.add(Triple.of(isSuccess, pubBat.getString("billno"), errorMsg));
        // TRUE marks a failure only for the all-ended case and for the part-ended case of a batch
        // that had already failed.
        return !isSuccess;
    }

    private List<Long> getPubPerIdList(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {
        List<Long> pubBatIdList = pubBatList.stream()
                .map(pubBat -> pubBat.getLong("id"))
                .collect(Collectors.toList());
        // Persons are selected by their pubbatid link, so a person whose link points to another
        // batch is not loaded even if an entry here references it.
        QFilter qFilter = new QFilter("pubbatid", "in", pubBatIdList);
        pubPerList.addAll(
                CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubper"));

        // Status "2" marks an ended person; only these ids are returned.
        return pubPerList.stream()
                .filter(pubPer -> "2".equals(pubPer.get("activitystatus")))
                .map(pubPer -> pubPer.getLong("id"))
                .collect(Collectors.toList());
    }

    private boolean isEndPubPer(List<Long> endPubPerIdList, DynamicObject perEntry) {
        // The Long id is unboxed against the primitive getLong value, so == compares the numbers.
        return endPubPerIdList.stream()
                .anyMatch(endPubPerId -> endPubPerId == perEntry.getLong("pubperid"));
    }

    @Override
    public void enterPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {

    }

    @ExcludeGeneratedReport
    @Override
    public void savePubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // Batches already completed in the database (pubstatus "1") fail first and their persons
        // are excluded.
        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);

        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        //处理已完成的人员
        endHandle(pubBatList, pubPerList);
        //处理公示表单
        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // Only successful template batches get a fresh Word file; its path, or "" when
            // generation failed, goes into url before the view's save operation and updateHandle
            // run.
            successPair.getLeft().forEach(pubBat -> {
                if (pubBat.getBoolean("ispubtmpl")) {
                    String wordUrl = wordUploadHandle(pubBat, view);
                    pubBat.set("url", wordUrl);
                }
            });
        }
        // 提交数据
        view.invokeOperation("save");
        //保存
        updateHandle(pubBatList, pubPerList);

        //成功条数提示框
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
    }

    /**
     * Every person referenced by the remaining entries is set to status "3" and bound to the id of
     * the batch whose entry referenced it. These are freshly loaded objects, saved here.
     */
    @ExcludeGeneratedReport
    private void endHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {
        // Persons still referenced by entries after ended entries were removed in isFailPubBat.
        List<Long> pubPerIdList = pubBatList
                .stream()
                .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
                .map(perEntry -> perEntry.getLong("pubperid"))
                .collect(Collectors.toList());

        // A person found in entries of several batches keeps the id of the last batch visited.
        Map<Long, Long> perBatIdMap = new HashMap<>();
        pubBatList.forEach(pubBat -> pubBat.getDynamicObjectCollection("per_entity")
                .forEach(perEntry -> perBatIdMap.put(perEntry.getLong("pubperid"), pubBat.getLong("id"))));

        // Fresh copies are loaded by id, so these writes are separate from the objects held in
        // pubPerList.
        List<DynamicObject> newPubPerList = CommonRepository.selectByIdList(pubPerIdList, "soecadm_pubper");
        newPubPerList.forEach(pubPer -> {
            pubPer.set("activitystatus", "3");
            pubPer.set("pubbatid", perBatIdMap.get(pubPer.getLong("id")));
        });
        CommonRepository.update(newPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        // Persons loaded for these batches but no longer in any entry are released: pubbatid
        // becomes 0 and, unless ended ("2"), status becomes "0"; these in-memory changes are saved
        // later by updateHandle.
        pubPerList.stream()
                .filter(pubPer -> !pubPerIdList.contains(pubPer.getLong("id")))
                .forEach(pubPer -> {
                    if (!"2".equals(pubPer.getString("activitystatus"))) {
                        pubPer.set("activitystatus", "0");
                    }
                    pubPer.set("pubbatid", 0L);
                });
    }

    @ExcludeGeneratedReport
    @Override
    public void pushHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // Batches without a template fail first; the message count taken next lets the code tell
        // whether the person checks added anything.
        Pair<List<Long>, List<Long>> failPair = validateIsPubTmplHandle(errorMsgList, pubBatList, abstractOperate);
        int notPubTmplCount = errorMsgList.size();
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);
        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // With nothing to push only persistence and reporting happen; otherwise the successes are
        // marked pushed, persisted with all batches, sent to the portal through
        // IntegrateDocSysService and reported.
        if (CollectionUtils.isEmpty(successPair.getLeft())) {
            updateHandle(pubBatList, pubPerList);

            // No new messages means every batch failed the template check, since each template
            // batch gets a message in isFailPubBat, so a single error toast replaces the result
            // form.
            if (notPubTmplCount == errorMsgList.size()) {
                view.showErrorNotification(CommonErrorMsgUtils.getIsNotPubTmplMsg(
                        abstractOperate.getOperateName().getLocaleValue()));
            } else {
                //成功条数提示框
                showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
            }
        } else {
            // 修改数据状态
            pushPubHandle(pubBatList, pubPerList, successPair.getLeft());
            //推送公示结果到门户
            IntegrateDocSysService.getInstance().pushPublicity(successPair.getLeft());
            //成功条数提示框
            showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        }
    }

    @ExcludeGeneratedReport
    @Override
    public void pushFormShowHandle(List<DynamicObject> pubBatList, IFormView view) {
        // 校验数据是否有效
        if (pubBatList.stream().noneMatch(pubBat -> pubBat.getBoolean("ispubtmpl"))) {
            // The check rejects only when no batch uses a template; a mixed selection goes on to
            // the confirmation.
            view.showErrorNotification(String.format(ResManager.loadKDString("只有使用公示模板的公示批次才能推送公示。",
                    "PubBatHandleDomainService_0", "sihc-soecadm-business")));
            return;
        }

        String msg = String.format(ResManager.loadKDString("仅针对使用公示模板的数据可以推送公示，确定要推送公示文件到企业门户吗？",
                "PubBatHandleDomainService_1", "sihc-soecadm-business"));

        // 弹出二次确认
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // Button labels are keyed by the MessageBoxResult values of the two choices.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "PubBatHandleDomainService_6", "sihc-soecadm-business"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "PubBatHandleDomainService_7", "sihc-soecadm-business"));
        // The callback id is the push operation code and the plugin class is the list plugin that
        // receives the answer.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(PubOperateEnum.TBL_PUSHPUB.getCode(),
                "kd.sihc.soecadm.formplugin.web.publication.PubBatBillListPlugin");
        String pubBatIdStr = pubBatList.stream()
                .map(pubBat -> String.valueOf(pubBat.getLong("id")))
                .collect(Collectors.joining(","));
        // The selected ids are joined by commas and stored in the page cache under "pubbatid",
        // e.g. ids 101 and 102 give "101,102".
        view.getPageCache().put("pubbatid", pubBatIdStr);
        view.showConfirm(msg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
    }

    private Pair<List<Long>, List<Long>> validateIsPubTmplHandle(List<Triple<Boolean, String, String>> errorMsgList,
                                                                 List<DynamicObject> pubBatList, AbstractOperate abstractOperate) {
        List<Long> pubPerIdList = new ArrayList<>();
        // map adds one error per non-template batch as it collects the id; the person side stays
        // empty, so no person is excluded here.
        List<Long> pubBatIdList = pubBatList.stream().filter(pubBat -> !pubBat.getBoolean("ispubtmpl"))
                .map(pubBat -> {
                    String errorMsg = CommonErrorMsgUtils.getIsNotPubTmplMsg(
                            abstractOperate.getOperateName().getLocaleValue());
                    errorMsgList.add(Triple.of(Boolean.FALSE, pubBat.getString("billno"), errorMsg));
                    return pubBat.getLong("id");
                }).collect(Collectors.toList());
        return Pair.of(pubBatIdList, pubPerIdList);
    }

    private void pushPubHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList,
                               List<DynamicObject> successPubBatList) {
        // pushstatus is set only in memory; updateHandle then writes all batches and the loaded
        // persons.
        successPubBatList.forEach(pubBat -> pubBat.set("pushstatus", "1"));

        updateHandle(pubBatList, pubPerList);
    }

    @Override
    public void enterPubResultHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);

        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);
        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);

        // Persisting happens before the branch, so deletions of fully ended batches take effect
        // whichever form is shown.
        updateHandle(pubBatList, pubPerList);

        // 只进行弹框单一结果展示
        if (0 == successPair.getRight().size()) {
            // Runs only when no person survived; the result form then explains each batch,
            // otherwise the entry form opens for the successful batches.
            showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        } else {
            // 展示录入录入表单
            showFormHandle(successPair.getLeft(), view);
        }
    }

    private Pair<List<Long>, List<Long>> validatePubStatusHandle(List<Triple<Boolean, String, String>> errorMsgList,
                                                                 List<DynamicObject> pubBatList, AbstractOperate abstractOperate) {
        List<Long> pubBatIdList = new ArrayList<>();
        List<Long> pubPerIdList = new ArrayList<>();

        // Each batch is reloaded by id so the stored pubstatus, not the in-memory one, decides;
        // "1" means publication is already complete.
        pubBatList.stream().map(pubBat -> {
            DynamicObject selPubBat = CommonRepository.selectById(pubBat.getLong("id"),
                    "soecadm_pubbat");
            if ("1".equals(selPubBat.getString("pubstatus"))) {
                String errorMsg = CommonErrorMsgUtils.getComplPubMsg(abstractOperate.getOperateName().getLocaleValue());
                errorMsgList.add(Triple.of(Boolean.FALSE, pubBat.getString("billno"), errorMsg));

                pubBatIdList.add(pubBat.getLong("id"));
                return pubBat;
            }
            // Batches not yet complete map to null and are filtered out, so only completed batches
            // contribute excluded person ids.
            return null;
        }).filter(Objects::nonNull)
                .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
                .forEach(perEntry -> pubPerIdList.add(perEntry.getLong("pubperid")));

        return Pair.of(pubBatIdList, pubPerIdList);
    }

    //展示录入表单
    private void showFormHandle(List<DynamicObject> pubBatList, IFormView view) {
        // Entry ids and person ids are taken from the same list, so index i of each refers to the
        // same entry.
        List<DynamicObject> perEntryList = pubBatList.stream()
                .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream().filter(Objects::nonNull))
                .collect(Collectors.toList());

        List<Long> perEntryIdList = perEntryList.stream().map(per -> per.getLong("id")).collect(Collectors.toList());
        List<Long> perIdList = perEntryList.stream().map(per -> per.getLong("pubperid")).collect(Collectors.toList());
        // The view must be a ListView; exactly one entry opens the single form, any other count,
        // zero included, opens the multi form.
        OPERATE_MAP.get(1 == perEntryList.size()).accept((ListView) view, perEntryIdList, perIdList);
    }

    /**
     * 完成公示批次
     *
     * @param pubBatList      单据列表
     * @param abstractOperate 当前操作
     * @param view            视图操作
     */
    @Override
    public void complPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // Completion reuses the same checks as save; complPubHandle(list, list) then marks the
        // successes complete and persists.
        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);

        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);
        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);

        // 跟新数据
        complPubHandle(pubBatList, successPair.getLeft());
        // 单一结果展示
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        // finishHandle runs after the result toast and the batch save, and only when some batch
        // succeeded.
        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // 处理录用和暂缓
            finishHandle(successPair.getLeft(), successPair.getRight());
            // 刷新表单
            if (PubOperateEnum.BAR_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
                // Bar completion keeps the bill open in view mode and reloads it; button
                // completion refreshes the parent and closes the bill; other keys just refresh.
                view.setStatus(OperationStatus.VIEW);
                view.invokeOperation("refresh");
            } else if (PubOperateEnum.BTN_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
                view.getParentView().invokeOperation("refresh");
                view.sendFormAction(view.getParentView());
                view.close();
            } else {
                view.invokeOperation("refresh");
            }
        }
    }

    private void finishHandle(List<DynamicObject> successPubBatList, List<DynamicObject> successPubPerList) {
        List<DynamicObject> pubPerEntryList = successPubBatList.stream()
                .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
                .collect(Collectors.toList());

        // 按公示结果分组
        Map<Object, List<DynamicObject>> resultMap = successPubPerList.stream().peek(pubPer -> {
            // Each person takes the result fields of the first entry whose pubperid equals its id;
            // a person with no matching entry keeps its stored values.
            DynamicObject selPubPerEntry = pubPerEntryList
                    .stream().filter(pubPerEntry -> pubPer.getLong("id") == (pubPerEntry.getLong("pubperid")))
                    .findFirst().orElse(null);

            Optional.ofNullable(selPubPerEntry).ifPresent(pubPerEntry -> {
                pubPer.set("isrecfb", pubPerEntry.get("isrecfb"));
                pubPer.set("isinitinvest", pubPerEntry.get("isinitinvest"));
                pubPer.set("investsit", pubPerEntry.get("investsit"));
                pubPer.set("notinvestrsn", pubPerEntry.get("notinvestrsn"));
                pubPer.set("pubresult", pubPerEntry.get("pubresult"));
            });
        }).collect(Collectors.groupingBy(pubPer -> pubPer.get("pubresult")));

        // The persons are saved with the copied results before any task handling starts.
        CommonRepository.update(successPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        Optional.ofNullable(resultMap).ifPresent(map -> {
            // Result "1" sends the persons to batchThroughTask and "0" to batchTerminateTask;
            // persons with any other result get no task action.
            if (CollectionUtils.isNotEmpty(map.get("1"))) {
                activityBillCommonService.batchThroughTask(map.get("1").toArray(new DynamicObject[0]));
            }

            if (CollectionUtils.isNotEmpty(map.get("0"))) {
                activityBillCommonService.batchTerminateTask(map.get("0").toArray(new DynamicObject[0]));
            }
        });
    }

    private void complPubHandle(List<DynamicObject> pubBatList, List<DynamicObject> successPubBatList) {
        // Successes become "1" (complete) before the split, so they are saved and not deleted.
        successPubBatList.forEach(pubBat -> pubBat.set("pubstatus", "1"));

        // 删除已完结批次
        Object[] delIds = pubBatList.stream()
                .filter(pubBat -> "4".equals(pubBat.getString("pubstatus")))
                .map(pubBat -> pubBat.getLong("id"))
                .toArray();
        // Batches marked "4" in isFailPubBat are removed here, the rest are written
        // unconditionally.
        CommonRepository.delete(delIds, "soecadm_pubbat");

        DynamicObject[] notDelPubBats = pubBatList.stream()
                .filter(pubBat -> !"4".equals(pubBat.getString("pubstatus")))
                .toArray(DynamicObject[]::new);
        CommonRepository.update(notDelPubBats, "soecadm_pubbat");
    }

    /**
     * 修改多个数据时
     *
     * @param listView 视图
     */
    private void multiOperate(ListView listView, List<Long> perEntryIdList, List<Long> perIdList) {
        FormShowParameter showParameter = showFormHandle(listView);
        showParameter.setFormId("soecadm_enterpub_multi");
        // Ids travel as comma-joined strings, e.g. entries 11 and 12 give "11,12", in the same
        // order as the person ids.
        showParameter.setCustomParam("perentryid", Joiner.on(",").join(perEntryIdList));
        showParameter.setCustomParam("pubperid", Joiner.on(",").join(perIdList));
        listView.showForm(showParameter);
    }

    /**
     * 单个数据时
     *
     * @param listView 视图
     */
    private void singleOperate(ListView listView, List<Long> perEntryIdList, List<Long> perIdList) {
        FormShowParameter showParameter = showFormHandle(listView);
        showParameter.setFormId("soecadm_enterpub_single");
        // The single form receives the one entry id and person id as numbers rather than joined
        // strings.
        showParameter.setCustomParam("perentryid", perEntryIdList.get(0));
        showParameter.setCustomParam("pubperid", perIdList.get(0));
        listView.showForm(showParameter);
    }

    private FormShowParameter showFormHandle(ListView listView) {
        FormShowParameter showParameter = new FormShowParameter();
        // A fresh page id is generated for the new form and also stored in the list's page cache
        // under "pageId", while the form receives the list's own page id as its custom "pageId".
        String pageId = String.valueOf(ID.genLongId());
        listView.getPageCache().put("pageId", pageId);
        showParameter.setPageId(pageId);
        showParameter.setCustomParam("pageId", listView.getPageId());
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The open style may be null, hence the Optional; when present the form opens modal.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }

    @Override
    public void showErrorForm(Integer totalCount, Integer successCount, List<String> errorMsgList,
                              AbstractOperate abstractOperate, IFormView view) {
    }

    // 文件下载
    @Override
    public void downloadHandle(List<DynamicObject> pubBatList, IFormView view) {
        try {
            // Every attachment in each batch's panel is copied to the temp cache; a failed copy
            // yields "" and still takes a place in the list.
            List<String> attachmentUrlList = pubBatList.stream()
                    .map(pubBat -> AttachmentServiceHelper.getAttachments("soecadm_pubbat",
                            pubBat.getLong("id"), "attachmentpanelap"))
                    .flatMap(Collection::stream)
                    .filter(MapUtils::isNotEmpty)
                    .map(this::getDownloadUrl)
                    .collect(Collectors.toList());
            LOG.info("PubBatHandleDomainService.downloadHandle.attachmentUrlList -> {}", JSONArray.toJSONString(attachmentUrlList));
            // PDFs of template batches come first, and attachment URLs are appended after them.
            List<String> urlList = pubBatList.stream().filter(pubBat -> pubBat.getBoolean("ispubtmpl"))
                    .map(pubBat -> {
                        String title = ResManager.loadKDString("公示文件-%s", "PubBatHandleDomainService_2",
                                "sihc-soecadm-business", pubBat.getString("billno"));
                        return DownLoadUtils.toPdf(title, pubBat.getString("pubcontent_tag"));
                    })
                    .collect(Collectors.toList());

            LOG.info("PubBatHandleDomainService.downloadHandle.urlList -> {}", JSONArray.toJSONString(urlList));
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            if (CollectionUtils.isNotEmpty(attachmentUrlList)) {
                urlList.addAll(attachmentUrlList);
            }
            // 文件较多时压缩后下载
            if (urlList.size() <= 5) {
                // Up to five files download one by one; e.g. 2 PDFs plus 4 attachments make 6,
                // which are zipped instead.
                urlList.forEach(view::download);
            } else {
                // The zip name carries a yyyyMMddHHmmss stamp, and the zip is kept in the temp
                // cache with timeout 180.
                String downLoadUrl = cache.compress(ResManager.loadKDString("任前公示_%s.zip", "PubBatHandleDomainService_3",
                        "sihc-soecadm-business", DateUtils.getLocalDateStr(new Date(), "yyyyMMddHHmmss"))
                        , urlList.toArray(new String[0]), 180);
                view.download(downLoadUrl);
            }
        } catch (Exception exception) {
            // Any failure is only logged with its message; the user sees no notification.
            LOG.error("PubBatHandleDomainService.downloadHandle exception is {}", exception.getMessage());
        }
    }

    // =================== private method ====================

    // 公示标题处理
    @ExcludeGeneratedReport
    private WordDownParam titleHandle(DynamicObject pubBat, String key) {
        // Each handler returns a type "1" parameter keyed by the placeholder it serves; the title
        // is the only one set bold.
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        param.setValue(pubBat.getLocaleString("pubtitle").getLocaleValue());
        param.setBold(true);
        return param;
    }

    // 公示开始日期处理
    @ExcludeGeneratedReport
    private WordDownParam startDateHandle(DynamicObject pubBat, String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // A missing start date yields "", otherwise it is formatted as yyyy-MM-dd.
        param.setValue(Objects.isNull(pubBat.getDate("pubstartdate")) ? ""
                : DateFormatUtils.format(pubBat.getDate("pubstartdate"), "yyyy-MM-dd"));
        return param;
    }

    // 公示结束日期处理
    @ExcludeGeneratedReport
    private WordDownParam endDateHandle(DynamicObject pubBat, String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // Same rule as the start date: a missing end date yields "", otherwise yyyy-MM-dd.
        param.setValue(Objects.isNull(pubBat.getDate("pubenddate")) ? ""
                : DateFormatUtils.format(pubBat.getDate("pubenddate"), "yyyy-MM-dd"));
        return param;
    }

    // 公示落款单位处理
    @ExcludeGeneratedReport
    private WordDownParam inscOrgHandle(DynamicObject pubBat, String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        param.setValue(pubBat.getLocaleString("pubinscorg").getLocaleValue());
        return param;
    }

    // 公示人员信息处理
    @ExcludeGeneratedReport
    private WordDownParam pubPerInfoHandle(DynamicObject pubBat, String key) {
        // The person ids come from the batch entries, so only persons still listed in per_entity
        // appear in the text.
        List<Long> pubPerIdList = pubBat.getDynamicObjectCollection("per_entity").stream()
                .map(pubPer -> pubPer.getLong("pubperid")).collect(Collectors.toList());

        // 获取人员信息
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(pubPerIdList);

        // 拼接人员信息
        List<Map<String, Object>> perMapList = pubPerList.stream().map(pubPer -> {
            // Without appremper only fullname and pernumber are filled, and the remaining
            // placeholders of the sentence become "" or stay as they are.
            DynamicObject appRemPer = pubPer.getDynamicObject("appremper");

            Map<String, Object> perMap = new HashMap<>();

            perMap.put("fullname", pubPer.getString("fullname"));
            perMap.put("pernumber", pubPer.getString("fullnumber"));

            if (Objects.isNull(appRemPer)) {
                return perMap;
            }

            String type = appRemPer.getString("type");
            // Type "0" is filled by employeeHandle and every other type by outsiderHandle.
            if ("0".equals(type)) {
                pubTempDomainService.employeeHandle(appRemPer, perMap);
            } else {
                pubTempDomainService.outsiderHandle(appRemPer, perMap);
            }
            perMap.put("appposition", pubPer.getString("apositionname"));
            return perMap;
        }).collect(Collectors.toList());

        // Maps person-map keys to the placeholder names used in the sentence below.
        Map<String, String> pubTempMap = pubTempDomainService.getPubCityFieldMap();
        // 格式化人员信息并拼接
        List<String> perInfoList = perMapList.stream().map(perMap -> {
            // The AtomicReference lets the lambda below replace the sentence text step by step.
            AtomicReference<String> perStr = new AtomicReference<>("{姓名}，{性别}，{出生年月}出生，{民族}，{政治面貌}，{最高学历}学历，{参加工作日期}参加工作，现任{现任岗位}，拟任{拟任岗位}。");

            pubTempMap.forEach((pubTempKey, pubTempValue) -> {
                Object obj = perMap.get(pubTempKey);
                // For each mapped key, "{name}" is replaced through a regex; a null value gives
                // "", and placeholders with no mapping stay in the text. E.g. a mapping from key k
                // to name N turns every {N} into perMap.get(k).
                perStr.set(perStr.get().replaceAll("\\{" + pubTempValue + "}", Objects.isNull(obj) ? "" : obj.toString()));
            });

            return perStr.get();
        }).collect(Collectors.toList());
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // The value is a list with one sentence per person, in the order getPubPerByIdList returns
        // them.
        param.setValue(perInfoList);
        return param;
    }

    // 受理信息处理
    @ExcludeGeneratedReport
    private WordDownParam recInfoHandle(DynamicObject pubBat, String key) {
        DynamicObjectCollection recEntryList = pubBat.getDynamicObjectCollection("rec_entity");
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // With no acceptance entries the parameter has a key and type but no value.
        if (CollectionUtils.isEmpty(recEntryList)) {
            return param;
        }
        List<String> recInfoList = new ArrayList<>();
        recEntryList.forEach(recEntry -> {
            // Each entry adds four lines (department, receiver, phone, email); empty or null
            // values become "", so concat never receives null.
            recInfoList.add("受理部门：".concat(StringUtils.isEmpty(recEntry.getLocaleString("recdept").getLocaleValue()) ? ""
                    : recEntry.getLocaleString("recdept").getLocaleValue()));
            recInfoList.add("受理人：".concat(StringUtils.isEmpty(recEntry.getLocaleString("receiver").getLocaleValue()) ? ""
                    : recEntry.getLocaleString("receiver").getLocaleValue()));
            recInfoList.add("受理电话：".concat(StringUtils.isEmpty(recEntry.getString("recphone")) ? ""
                    : recEntry.getString("recphone")));
            recInfoList.add("受理邮箱：".concat(StringUtils.isEmpty(recEntry.getString("recemail")) ? ""
                    : recEntry.getString("recemail")));
        });
        param.setValue(recInfoList);
        return param;
    }

    @ExcludeGeneratedReport
    private List<WordDownParam> getWordDownParamList(DynamicObject pubBat, List<String> keyList) {
        List<WordDownParam> paramList = new ArrayList<>();
        keyList.forEach(key -> {
            // Every key the template reports must be in PARAM_MAP, or get returns null and apply
            // throws; a null parameter from a handler is dropped.
            WordDownParam param = PARAM_MAP.get(key).apply(pubBat, key);
            if (Objects.nonNull(param)) {
                paramList.add(param);
            }
        });

        return paramList;
    }

    // 查看
    @Override
    public void viewPubHandle(DynamicObject pubBat, AbstractOperate abstractOperate, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soecadm_pubview");
        // Closing the view form calls back the list plugin with action id "soecadm_pubview".
        showParameter.setCloseCallBack(new CloseCallBack("kd.sihc.soecadm.formplugin.web.publication.PubBatBillListPlugin",
                "soecadm_pubview"));
        // The batch id and the caller's page id are passed as custom params, and the form opens
        // modal when an open style exists.
        showParameter.setCustomParam("pubbatid", pubBat.getLong("id"));
        showParameter.setCustomParam("pageId", view.getPageId());
        Optional.ofNullable(showParameter.getOpenStyle()).ifPresent(style -> style.setShowType(ShowType.Modal));
        view.showForm(showParameter);
    }

    // 删除
    @Override
    public void delPubHandle(List<DynamicObject> pubPerList, AbstractOperate abstractOperate, IFormView view) {
        // Persons are released from their batch: the link becomes 0 and status resets to "0"
        // unless ended ("2").
        pubPerList.forEach(pubPer -> {
            if (!pubPer.get("activitystatus").equals("2")) {
                pubPer.set("activitystatus", "0");
            }
            pubPer.set("pubbatid", 0L);
        });

        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        // Only when run from a bill view is the parent notified, refreshed and pushed to the
        // client, and the bill closed.
        if (view instanceof BillView) {
            view.getParentView().showSuccessNotification("删除成功。");
            view.getParentView().invokeOperation("refresh");
            view.sendFormAction(view.getParentView());
            view.close();
        }
    }

    @Override
    public void enterAndPushPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {

    }

    // 设置经办组织
    @Override
    public void authHandle(List<DynamicObject> pubPerList, DynamicObject pubBat) {
        // Collects every authorg from every person's authentry, duplicates included.
        List<Object> authOrgList = pubPerList.stream()
                .flatMap(pubPer -> pubPer.getDynamicObjectCollection("authentry").stream())
                .map(pubPerAuth -> pubPerAuth.get("authorg"))
                .collect(Collectors.toList());

        DynamicObjectCollection authEntryList = pubBat.getDynamicObjectCollection("authentry");
        // Existing rows are cleared first, so the batch ends up with exactly the collected orgs;
        // nothing is saved here.
        authEntryList.clear();

        authOrgList.forEach(authOrg -> {
            DynamicObject authEntry = new DynamicObject(authEntryList.getDynamicObjectType());
            authEntry.set("authorg", authOrg);
            authEntryList.add(authEntry);
        });
    }

    /**
     * relativeUrl is decoded as UTF-8, resolved to a real path and streamed into the temp file
     * cache with timeout 180. Decoding, stream or index errors return "", and other exceptions
     * reach the caller.
     */
    @ExcludeGeneratedReport
    private String getDownloadUrl(Map<String, Object> attachmentMap) {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String url = (String) attachmentMap.get("relativeUrl");
        String attachmentName = (String) attachmentMap.get("name");
        try {
            url = URLDecoder.decode(url, "utf-8");
            String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            // try-with-resources closes the attachment stream after saving, also when saving
            // throws.
            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
                return cache.saveAsFullUrl(attachmentName, new BufferedInputStream(inputStream), 180);
            }
        } catch (IOException | ArrayIndexOutOfBoundsException exp) {
            LOG.error("PubBatHandleDomainService.getDownloadUrl error -> ", exp);
            return "";
        }
    }
}

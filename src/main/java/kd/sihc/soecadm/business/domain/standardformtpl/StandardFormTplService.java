/*
 * Opens and drives printing of standard-form documents for a bill record: it lists the print
 * templates the user may use for a form, picks a default, previews one as a PDF in an embedded
 * frame, and opens the preview and template-selection pages. It also turns selected records, or
 * selected rows of a card's entry, into Word download jobs. For each job it merges parameters from
 * extension plugins, a per-form mapping and a common mapping, and it names files with (n) suffixes
 * so duplicates stay apart. It then downloads the finished files, either one directly or several
 * as a zip. Most methods resolve the bill form id through getFormIdByView and the page parameter
 * standardFormId, which showStdFormPage and showPrintSelectPage set.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.template.orgctrl.service.IPrintTemplateService;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sdk.sihc.soecadm.extpoint.IStandardFileExportService;
import kd.sdk.sihc.soecadm.extpoint.impl.StandardFileExportService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTmpRepository;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 制式文件模板相关服务
 */

public class StandardFormTplService {

    private static final Log LOG = LogFactory.getLog(StandardFormTplService.class);

    /**
     * Each service instance takes its own print template service from the factory; every template
     * lookup in this class goes through it.
     */
    private final IPrintTemplateService PRINT_TEMPLATE_SERVICE
        = PrintTemplateServiceFactory.getService();

    /**
     * Used only to store a generated Word file as an attachment and get back a download URL for
     * it.
     */
    private final CadreCVWordService cadreCVWordService = ServiceFactory.getService(CadreCVWordService.class);

    //缓存打印模板标识
    public static final String CACHE_PRINT_ID = "printTemplateId";

    /**
     * 根据单据formId获取制式文件模板
     *
     * @param billFormId 单据标识
     * @return List<Map < String, Object>> 制式文件模板列表
     */
    public List<Map<String, Object>> getPrintTplByFormId(String billFormId) {
        // Callers in this class read three keys from each returned map: id (cast to Long), metaId
        // (cast to String) and isDefault (cast to Boolean).
        return PRINT_TEMPLATE_SERVICE
            .getUserPermPrintTemplateList(billFormId);
    }

    /**
     * 获取制式文件模板
     * @param formView 单据视图
     * @return 制式文件模板列表
     */
    public List<Map<String, Object>> getPrintTplByFormView(IFormView formView) {
        // The standardFormId page parameter is set by showStdFormPage and showPrintSelectPage, so
        // it is tried first. When it is absent, the form id is worked out from the view hierarchy.
        String standardFormId = (String) formView.getFormShowParameter().getCustomParam("standardFormId");
        if (HRStringUtils.isEmpty(standardFormId)){
            standardFormId = getFormIdByView(formView);
        }
        List<Map<String, Object>> templateList = getPrintTplByFormId(standardFormId);
        LOG.info("StandardFormTplService.getPrintTplByLink templateList = {}",templateList);
        return templateList;
    }

    /**
     * 预览制式文件模板
     *
     * @param formView View对象
     * @param printTemplateId 制式文件模板标识
     */
    public void previewStandardFormTpl(IFormView formView, String printTemplateId) {
        // The record key comes from the id page parameter that showStdFormPage sets. Only this one
        // record is printed.
        Object dataId = formView.getFormShowParameter().getCustomParam("id");
        PrintTask printTask = new PrintTask();
        printTask.setTplId(printTemplateId);
        printTask.setPkIds(ImmutableList.of(dataId));
        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        // The print runs in the language of the current request and is exported as a PDF, so the
        // frame can show the file inline.
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        // The URL is filled with the task id and the id of the first attachment the print
        // produced. Any further attachments are ignored.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), ((PrtAttach.AttachDetail) prtAttach.getAttachDetail().get(0)).getAttachId());
        // The control key iframeap must exist on the calling form. The frame shows the PDF by
        // loading the download URL.
        IFrame iFrame = formView.getControl("iframeap");
        iFrame.setSrc(downloadUrl);
    }
    /**
     * 默认制式文件模板
     *
     * @param formView View对象
     * @return 制式文件模板标识与元数据标识
     */
    public Pair<Long, String> defaultPrintTplDataByView(IFormView formView, String cachePrintTemplateId) {
        // Unlike getPrintTplByFormView, this reads only the standardFormId parameter and does not
        // fall back to the view hierarchy.
        String standardFormId = (String) formView.getFormShowParameter().getCustomParam("standardFormId");
        List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE
                .getUserPermPrintTemplateList(standardFormId);
        //先获取默认的
        List<Map<String, Object>> isDefaults = entityPrtTplList.stream().filter(map -> (Boolean) map.get("isDefault")).collect(Collectors.toList());;
        // A cached template id replaces the default filter completely. If the cached id matches
        // none of the permitted templates, the list is empty and the code below falls back to the
        // first permitted template, not to the default one.
        if (HRStringUtils.isNotEmpty(cachePrintTemplateId)) {
            isDefaults = entityPrtTplList.stream().filter(map -> cachePrintTemplateId.equals(String.valueOf(map.get("id")))).collect(Collectors.toList());;
        }
        Map<String, Object> printTpl;
        if (HRCollUtil.isNotEmpty(isDefaults)) {
            //获取第一个是默认的
            printTpl = isDefaults.get(0);
        }else {
            //首个模板
            printTpl = HRCollUtil.isNotEmpty(entityPrtTplList) ? entityPrtTplList.get(0) : null;
        }
        // This is reached only when the user has no permitted template at all, and the operation
        // is then stopped with a business exception.
        if (Objects.isNull(printTpl)) {
            throw new KDBizException(ResManager.loadKDString("\u6ca1\u6709\u8bbe\u7f6e\u6253\u5370\u6a21\u677f\uff0c\u8bf7\u5728\u201c\u57fa\u7840\u670d\u52a1\u4e91>\u516c\u5171\u8bbe\u7f6e>\u6253\u5370\u914d\u7f6e>\u7ef4\u62a4\u6253\u5370\u6a21\u677f\u201d\u4e2d\u8fdb\u884c\u8bbe\u7f6e\u3002", "StandardFormTplService_1", "sihc-soebs-formplugin", new Object[0]));
        }
        // 默认显示第一个
        long printTemplateId = (long) printTpl.get("id");
        // The returned pair holds the numeric template id on the left and the print metadata id,
        // which previewStandardFormTpl takes as its template id, on the right.
        String printMetaId = (String) printTpl.get("metaId");
        return Pair.of(printTemplateId,printMetaId);
    }

    /**
     * 展示制式文件页面
     * @param listLinkView 列表View
     * @param selectedRows 单据选中行集合
     */
    @ExcludeGeneratedReport
    public void showStdFormPage(ListView listLinkView, ListSelectedRowCollection selectedRows) {
        // The form id is resolved from the list, so the preview page is tied to the list's
        // underlying entity and not to the list form itself.
        String billFormId = getFormIdByView(listLinkView);
        // Only the first selected row is previewed, and the rest of the selection is ignored.
        ListSelectedRow selectedRow = selectedRows.get(0);
        final Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        // Only fullname is loaded. The caption is set only when that value is a non-empty String;
        // otherwise the page keeps its default caption.
        DynamicObject dynamicObject = serviceHelper.queryOne("fullname", primaryKeyValue);
        String fullName = null;
        Object value = dynamicObject.get("fullname");
        if (value instanceof String) {
            fullName = (String) value;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soecadm_standardformtpl");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (HRStringUtils.isNotEmpty(fullName)){
            String caption = String.format(Locale.ROOT,ResManager.loadKDString("\u9884\u89c8\u5236\u5f0f\u6587\u4ef6%s", "StandardFormTplService_2", "sihc-soecadm-business", new Object[0]),fullName);
            showParameter.setCaption(caption);
        }
        // These parameters are what previewStandardFormTpl (id) and getPrintTplByFormView and
        // defaultPrintTplDataByView (standardFormId) read back on the opened page.
        showParameter.setCustomParam("id",primaryKeyValue);
        //制式文件页面的单据标识
        showParameter.setCustomParam("standardFormId", billFormId);
        showParameter.setCustomParam("rptTitle", ResManager.loadKDString("\u5236\u5f0f\u6587\u4ef6", "StandardFormTplService_3", "sihc-soecadm-business", new Object[0]));
        // The page id is built from the record key, the fixed segment soebs, the form id and the
        // list's root page id, so it is tied to this record within the current root page.
        showParameter.setPageId(PageUtils.getPageId(String.valueOf(primaryKeyValue), "soebs", billFormId, listLinkView.getFormShowParameter().getRootPageId()));
        listLinkView.showForm(showParameter);
    }

    public void showPrintSelectPage(IFormView view, List<Object> ids,  IFormPlugin plugin, String formId,String preFormId,List<DynamicObject> selectEntryIds){
        FormShowParameter param = new FormShowParameter();
        // The page is opened as a modal. It gets the bill form id and the selected primary keys
        // under the keys standardFormId and pkids.
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("soecadm_selectbosprint");
        param.setCustomParam("standardFormId", formId);
        param.setCustomParam("pkids", ids);
        //获取预备任免标识
        if (HRStringUtils.isNotEmpty(preFormId)) {
            param.setCustomParam("pre_standardFormId", "soecs_appremperson");
        }
        if (HRCollUtil.isNotEmpty(selectEntryIds)){
            // Each selected entry row is mapped to its person id. The person field is chosen per
            // row by getPrePersonField, so rows of different entry types can be mixed.
            List<Long> personIds = selectEntryIds.stream().map(se -> {
                String personField = getPrePersonField(se);
                return se.getLong( personField +".id");
            }).collect(Collectors.toList());
            param.setCustomParam( "pre_person_id", personIds);
        }
        // The callback id equals the modal's form id, and the passed plugin receives the modal's
        // result under that id when it closes.
        param.setCloseCallBack(new CloseCallBack(plugin,
            "soecadm_selectbosprint"));
        view.showForm(param);
    }
    /**
     * 根据View获取制式文件单据标识
     * @param view
     * @return 制式文件单据标识
     */
    public String getFormIdByView(IFormView view) {
        String formId;
        // List views carry the bill form directly. Other views use the standardFormId parameter,
        // then the parent's entity id, and then their own entity id when there is no parent.
        if (view instanceof ListView) {
            formId = ((ListView) view).getBillFormId();
        } else {
            formId = (String) view.getFormShowParameter().getCustomParam("standardFormId");
            if (HRStringUtils.isEmpty(formId)) {
                IFormView parentView = view.getParentView();
                if (Objects.isNull(parentView)){
                    parentView = view;
                }
                formId = parentView.getEntityId();
            }
        }
        // The form number is turned into its metadata id, its form metadata is read, and that
        // metadata's entity id is turned back into a number. The result is the entity number bound
        // to the form, which may differ from the form number.
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        FormMetadata fm = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        formId = MetadataDao.getNumberById(fm.getEntityId());
        // For mobile views the entity type id from the form config replaces the metadata lookup
        // above.
        if (view instanceof IMobileView) {
            FormConfig fc = view.getFormShowParameter().getFormConfig();
            formId = fc.getEntityTypeId();
        }
        return formId;
    }

    /**
     * 制式文件模板添加过滤
     */
    public void filterPrintTpl(String name, BeforeF7SelectEvent evt, IFormView view) {
        if ("printtemplate".equals(name)) {
            evt.getFormShowParameter().setCaption(ResManager.loadKDString("\u5236\u5f0f\u6587\u4ef6", "StandardFormTplService_4", "sihc-soecadm-business", new Object[0]));
            // The F7 list is limited to the templates the user is permitted to use for this form,
            // with the currently selected template taken out. For example, with permitted ids 1, 2
            // and 3 and id 2 selected, the filter becomes id in (1, 3).
            List<Map<String, Object>> entityPrtTplList = getPrintTplByFormView(view);
            List<Long> metaId = entityPrtTplList.stream().map(stringObjectMap -> (Long) stringObjectMap.get("id")).collect(Collectors.toList());
            DynamicObject selectPrintTpl = (DynamicObject) view.getModel().getValue("printtemplate");
            metaId.removeIf(id -> id == selectPrintTpl.getLong("id"));
            evt.getCustomQFilters().add(new QFilter("id", "in", metaId));
        }

    }

    public void changePrintTpl(String name, PropertyChangedArgs evt, IFormView view, boolean isPreview){
        if ("printtemplate".equals(name)) {
            String printTemplateId = "";
            // Only the first change in the change set is looked at.
            DynamicObject newValue = (DynamicObject) evt.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isNotEmpty(newValue)) {
                Long printTplId = newValue.getLong("id");
                List<Map<String, Object>> entityPrintTemplate = getPrintTplByFormView(view);
                if (ObjectUtils.isNotEmpty(entityPrintTemplate)) {
                    // The new value's id is matched against the permitted templates to find its
                    // print metadata id. If there is no match, printTemplateId stays empty and
                    // nothing is cached, but a preview is still started with the empty id.
                    Optional<Map<String, Object>> temIdOp = entityPrintTemplate.stream().filter(stringObjectMap -> printTplId.equals(stringObjectMap.get("id"))).findFirst();
                    if (temIdOp.isPresent()) {
                        printTemplateId = (String) temIdOp.get().get("metaId");
                        // The id is cached as a string under CACHE_PRINT_ID, the same form in
                        // which defaultPrintTplDataByView compares its cachePrintTemplateId
                        // argument with template ids.
                        view.getPageCache().put(CACHE_PRINT_ID, String.valueOf(printTplId));
                    }
                }
                if (isPreview) {
                    previewStandardFormTpl(view, printTemplateId);
                }
            }else {
                // Clearing the field is undone by writing the old value back, so the field cannot
                // be left empty through this path.
                DynamicObject oldValue = (DynamicObject) evt.getChangeSet()[0].getOldValue();
                view.getModel().setValue("printtemplate", oldValue);
            }
        }
    }

    public List<DownLoadWordBO> getDownLoadWordBOList(List<Object> dataPkIds, String stdFormId,
                                                      Pair<Long, List<String>> attachIdMapFields, DynamicObject wordTpl) {
        List<DownLoadWordBO> downLoadWordBOList = Lists.newArrayListWithExpectedSize(dataPkIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(stdFormId);
        // All records are loaded in one query by primary key. One mapping instance and one
        // file-name memo are shared across all of them, so the (n) numbering in getFileName counts
        // across the whole batch.
        final DynamicObject[] dynamicObjects = serviceHelper
                .loadDynamicObjectArray(new QFilter("id", "in", dataPkIds).toArray());
        //获取映射实例
        StdTplDoVarMapping instance = StdTplMappingFactory.getInstance(stdFormId);
        Map<String, Integer> memo = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
            DynamicObject printTemplate = wordTpl.getDynamicObject("bosprinttemplate");
            // The common mapping is keyed by the id of the print template linked to the Word
            // template under bosprinttemplate.printtplid.
            CommonMapping commonMapping = new CommonMapping(printTemplate.getString("printtplid"+"."+"id"));
            List<WordDownParam> params = commonMapping.writeWordDownParam(dynamicObject, attachIdMapFields.getRight());
            List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(10);
            if (Objects.nonNull(instance)){
                wordDownParams = instance.writeWordDownParam(dynamicObject, attachIdMapFields.getRight());
            }
            // The proxy calls every registered implementation of the writeWordDownParam extension
            // point, or the default implementation when none is registered. Each result list
            // becomes one element of extWordDownParamList.
            HRPluginProxy<IStandardFileExportService> proxy = HRPlugInProxyFactory.create(new StandardFileExportService(), IStandardFileExportService.class,
                    "kd.sdk.sihc.soecadm.extpoint.IStandardFileExportService#" + "writeWordDownParam",
                    null);
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(serviceObj -> {
                IStandardFileExportService plugin = (IStandardFileExportService) serviceObj;
                if (plugin != null) {
                    return plugin.writeWordDownParam(dynamicObject, attachIdMapFields.getRight(),wordTpl);
                }
                return null;
            });
            // The parameters are added in a fixed order: extension results first, then the
            // form-specific mapping, then the common mapping. Null or empty extension results are
            // skipped.
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }
            paramList.addAll(wordDownParams);
            if (HRCollUtil.isNotEmpty(params)) {
                paramList.addAll(params);
            }
            // The left value of the pair is the attachment template id that is stored on every
            // download job. The right value holds the field list passed to each mapping.
            setDownLoadWordBOList(dynamicObject,wordTpl,attachIdMapFields.getLeft(),downLoadWordBOList,paramList,memo);
        }
        return downLoadWordBOList;
    }

    /**
     * 生成制式文件名称，若存在同方案文件名的数据，应在文件名称中增加(n)d方式进行区分。
     * @param data 数据
     * @param wordTpl wordTpl
     * @return 文件名称
     */
    private String getFileName(DynamicObject data, DynamicObject wordTpl,Map<String,Integer> memo) {
        String name = "";
        // fullname is preferred over name. If the record has neither, the file name starts with
        // the template name.
        if (data.containsProperty("fullname")) {
            name = data.getString("fullname");
        } else if (data.containsProperty("name")) {
            name = data.getString("name");
        }
        String dateStr = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd");
        StringBuilder fileName = new StringBuilder(16);
        if (HRStringUtils.isNotEmpty(name)) {
            // A name with a leading space is wrapped in underscores on both sides. Other names
            // just get a trailing underscore.
            if(name.startsWith(" ")){
                fileName.append("_").append(name).append("_");
            } else {
                fileName.append(name).append("_");
            }
        }
        fileName.append(wordTpl.getString("name")).append(
                "_");
        fileName.append(dateStr);
        String fileNameResult = fileName.toString();
        // The memo is keyed by the base name without suffix or extension. For example, for record
        // name A, template T and today's date D, the first call gives A_T_D.docx and stores 1. The
        // second call gives A_T_D(1).docx and stores 2, and the third gives A_T_D(2).docx.
        if (memo.containsKey(fileNameResult)){
            Integer seq = memo.get(fileNameResult);
            fileName.append("(").append(seq).append(")");
            memo.put(fileNameResult,seq +=1);
        }else {
            memo.put(fileNameResult,1);
        }
        fileName.append(".docx");
        return fileName.toString();
    }

    /**
     * 保存文件到缓存
     * @param downLoadWordResults
     * @param view
     */
    public void afterUploadFiles(List<Map<String, Object>> downLoadWordResults,IFormView view){
        List<String> cacheUrlList = Lists.newArrayListWithExpectedSize(downLoadWordResults.size());
        // With exactly one result, the file is downloaded directly and not zipped. If that one
        // result failed, nothing is downloaded and no message is shown.
        if (downLoadWordResults.size() == 1) {
            DownLoadResultBO dlrBo = getSuccessDownLoadBo(downLoadWordResults.get(0));
            if (Objects.nonNull(dlrBo)) {
                String filePath = dlrBo.getFilePath();
                String fileName = getFileNameByPath(filePath);
                String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrl(filePath, fileName);
                view.download(cacheUrl);
            }
            return;
        }
        // With several results, only the successful ones are saved as attachments, and their URLs
        // are collected for a single zip. An empty result list leads to no download.
        for (Map<String, Object> downLoadWordResult : downLoadWordResults) {
            DownLoadResultBO dlrBo = getSuccessDownLoadBo(downLoadWordResult);
            if (Objects.nonNull(dlrBo)) {
                String filePath = dlrBo.getFilePath();
                String fileName = getFileNameByPath(filePath);
                String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrl(filePath, fileName);
                cacheUrlList.add(cacheUrl);
            }
        }
        if (HRCollUtil.isNotEmpty(cacheUrlList)){
            LocaleString displayName = getFormDisPlayName(view);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The zip is named after the form's display name in the current language and today's
            // date in yyyy-MM-dd format. This uses the root view's name, found by
            // getFormDisPlayName.
            String title = String.format(Locale.ROOT, "%1$s_%2$s.zip", displayName.getLocaleValue(), HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"));
            String compress = cache.compress(title, cacheUrlList.toArray(new String[0]), 180);
            view.download(compress);
        }
    }

    /**
     * 根据文件路径获取文件名
     * @param filePath 文件路径
     * @return 文件名
     */
    public String getFileNameByPath(String filePath){
        // When attachment paths are encrypted, the stored path is first resolved to its real path,
        // because the file name has to be taken from the real path.
        boolean encrptyPath = new AttachmentServiceImpl().isEncrptyPath();
        String fileName;
        if (encrptyPath) {
            String realFileUrl = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(filePath);
            // The text after the last slash is used. A path with no slash is returned whole,
            // because lastIndexOf gives -1 and the substring then starts at 0.
            fileName = realFileUrl.substring(realFileUrl.lastIndexOf("/") + 1);
        } else {
            fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        }
        return fileName;
    }

    /**
     * 获取单据名称
     * @param view
     * @return 单据名称
     */
    public LocaleString getFormDisPlayName(IFormView view) {
        LocaleString displayName;
        // A list view answers with its entity's display name. Any other view recurses into its
        // parent, so the name comes from the nearest list view above it or from the topmost view.
        if (view instanceof ListView) {
            displayName = ((ListView) view).getListModel().getDataEntityType().getDisplayName();
        } else {
            //详情页列表页跳转详情页获取标题为列表页无父会话获取null
            IFormView parentView = view.getParentView();
            if (Objects.nonNull(parentView)){
                return getFormDisPlayName(view.getParentView());
            }
            displayName = view.getModel().getDataEntityType().getDisplayName();
        }
        return displayName;
    }

    /**
     * 获取下载结果标识为成功的DownLoadResultBO
     *
     * @param downLoadWordResult
     * @return
     */
    private DownLoadResultBO getSuccessDownLoadBo(Map<String, Object> downLoadWordResult) {
        // The code is unboxed from the map. The data entry is returned only for the success code,
        // and callers treat null as a result to skip.
        int code = (int) downLoadWordResult.get("code");
        if (code == DownLoadResultEnum.SUCCESS.getCode()) {
            return (DownLoadResultBO) downLoadWordResult.get("data");
        }
        return null;
    }

    /**
     * 根据View获取已启用的特定模板
     * @param view
     * @return DynamicObject[]
     */
    public DynamicObject[] getWordTplByView(IFormView view) {
        // Returns null, not an empty array, when the user has no permitted print template.
        // Otherwise the Word templates linked to those print template ids are loaded.
        List<Map<String, Object>> bosPrintTpls = getPrintTplByFormView(view);
        if (HRCollUtil.isEmpty(bosPrintTpls)) {
            return null;
        }
        List<Long> bosPrintTplIds = bosPrintTpls.stream().map(param -> (Long) param.get("id"))
                .collect(Collectors.toList());
        return WordFileTmpRepository.getInstance().loadForStdTpls(bosPrintTplIds);
    }

    /**
     * 根据单据标识获取已启用的特定模板
     *
     * @param billFormId 单据标识
     * @return DynamicObject[]
     */
    public DynamicObject[] getWordTplByFormId(String billFormId) {
        // Same as getWordTplByView, except that the form id is given directly, so no page
        // parameter or view hierarchy is consulted.
        List<Map<String, Object>> bosPrintTpls = getPrintTplByFormId(billFormId);
        if (HRCollUtil.isEmpty(bosPrintTpls)) {
            return null;
        }
        List<Long> bosPrintTplIds = bosPrintTpls.stream().map(param -> (Long) param.get("id"))
                .collect(Collectors.toList());
        return WordFileTmpRepository.getInstance().loadForStdTpls(bosPrintTplIds);
    }

    /**
     * 根据单据标识获取打印元数据
     *
     * @param formId 单据标识
     * @return List<DynamicObject> 打印元
     */
    public List<DynamicObject> getPrintMetaByFormId(String formId) {
        QFilter[] qFilters = {new QFilter("formid", "=", formId)};
        // Print metadata rows for the form are read through the business data cache. The map
        // values are copied into a new list, in the map's iteration order.
        Map<Object, DynamicObject> printMetas = BusinessDataServiceHelper
                .loadFromCache("bos_print_meta", qFilters);
        return new ArrayList<>(printMetas.values());
    }

    /**
     * 根据模板标识获取是否有启用的制式文件特定模板
     * 如果没有设置则提示。
     * @param args 操作动作参数
     * @param view 当前页面
     * @return  true 表示有启用的，false表示没有启用（如果没有启用则同时进行异常提示）;
     */
    public boolean hasEnablePrintTpl(BeforeDoOperationEventArgs args, IFormView view) {
        // The check uses the form id resolved from the view. When no Word template is found, it
        // shows a tip and cancels the pending operation, so callers need only stop on false.
        String formIdByView = getFormIdByView(view);
        DynamicObject[] wordTpls = getWordTplByFormId(formIdByView);
        if (HRArrayUtils.isEmpty(wordTpls)) {
            view.showTipNotification(ResManager.loadKDString("\u6ca1\u6709\u542f\u7528\u7684\u5236\u5f0f\u6587\u4ef6\u5bfc\u51fa\u6a21\u677f\uff0c\u8bf7\u8c03\u6574\u3002", "StandardFormTplService_5", "sihc-soebs-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 获取下载word文件数据
     * @param param 批量下载参数
     * @param attachIdMapFields 任免表附件模板标识和字段 key:任免表附件模板标识 value:字段
     * @return 下载word文件数据
     */
    public List<DownLoadWordBO> getDownLoadWordBOListForPre(Map<String, Object> param, Pair<Long, List<String>> attachIdMapFields, DynamicObject wordTpl) {
        // The map must contain all six keys. The two ids are unboxed as long, the pkids are entry
        // row ids (not bill ids), and the entries are read from the entry collection named by
        // pre_entry_name on the card record.
        List<Object> entryPkIds = (List<Object>)param.get("pkids");
        String cardStandardFormId = (String)param.get("standardFormId");
        String standardFormId = (String)param.get("pre_standardFormId");
        String entryFieldName = (String)param.get("pre_entry_name");
        long preMainDataId = (long)param.get("pre_main_id");
        long cardDataId = (long)param.get("pre_card_id");
        List<DownLoadWordBO> downLoadWordBOList = Lists.newArrayListWithExpectedSize(entryPkIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(cardStandardFormId);
        // The card record is loaded once from the card form and reused for every entry row. The
        // mapping, in contrast, is chosen by the pre form id.
        DynamicObject selectCardData = serviceHelper
                .loadSingle(cardDataId);
        //获取映射实例
        StdTplDoVarMapping instance = StdTplMappingFactory.getInstance(standardFormId);
        Map<String, Integer> memo = Maps.newHashMapWithExpectedSize(16);
        /**
         * 获取选择的单据ids ,选择的单据ids 需要映射成entryeneity的id
         * 逐条生成数据
         */
        for (Object entryPkId : entryPkIds) {
            DynamicObjectCollection entryEntity =
                    selectCardData.getDynamicObjectCollection(entryFieldName);
            // Ids that do not match a row of the entry collection are skipped, so the result can
            // be shorter than entryPkIds.
            DynamicObject selectEntry = getSelectEntry(entryEntity,(Long)entryPkId);
            if (null == selectEntry){
                continue;
            }
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
            DynamicObject printTemplate = wordTpl.getDynamicObject("bosprinttemplate");
            CommonMapping commonMapping = new CommonMapping(printTemplate.getString("printtplid"+"."+"id"));
            // The common and form-specific mappings are each given only the current entry id as a
            // one-element list.
            List<WordDownParam> params = commonMapping.writeWordDownParamForPre(selectCardData, attachIdMapFields.getRight(),Collections.singletonList(entryPkId),entryFieldName);
            List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(10);
            if (Objects.nonNull(instance)){
                wordDownParams = instance.writeWordDownParamForPre(selectCardData, attachIdMapFields.getRight(),Collections.singletonList(entryPkId),entryFieldName);
            }
            HRPluginProxy<IStandardFileExportService> proxy = HRPlugInProxyFactory.create(new StandardFileExportService(), IStandardFileExportService.class,
                    "kd.sdk.sihc.soecadm.extpoint.IStandardFileExportService#" + "writeWordDownParamForPre",
                    null);
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(serviceObj -> {
                IStandardFileExportService plugin = (IStandardFileExportService) serviceObj;
                if (plugin != null) {
                    // The extension plugin gets the pre main data id and the full list of selected
                    // entry ids, not only the current one.
                    return plugin.writeWordDownParamForPre(standardFormId,preMainDataId,selectCardData, attachIdMapFields.getRight(),wordTpl,entryPkIds,entryFieldName);
                }
                return null;
            });
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }
            paramList.addAll(wordDownParams);
            if (HRCollUtil.isNotEmpty(params)) {
                paramList.addAll(params);
            }
            //获取人员是哪个
            String personField = getPrePersonField(selectEntry);
            // The download job and its file name are built from the person record on the entry
            // row, so name and number come from that person and not from the card.
            DynamicObject appRemPerson = selectEntry.getDynamicObject(personField);
            setDownLoadWordBOList(appRemPerson,wordTpl,attachIdMapFields.getLeft(),downLoadWordBOList,paramList,memo);
        }
        return downLoadWordBOList;
    }

    /**
     * Scans the rows in order and returns the first whose id equals entryPkId, or null if none
     * does. The Long passed by the caller is unboxed here.
     */
    private DynamicObject getSelectEntry(DynamicObjectCollection entryEntity, long entryPkId) {
        for (DynamicObject entry : entryEntity) {
            if (entryPkId == entry.getLong("id")){
                return entry;
            }
        }
        return null;
    }

    private void setDownLoadWordBOList(DynamicObject dynamicObject,DynamicObject wordTpl,long attachTplId,List<DownLoadWordBO> downLoadWordBOList,List<WordDownParam> paramList,Map<String, Integer> memo) {
        // The bill number is read from number, then billno, and finally fullnumber, whichever
        // property the record has first.
        String wordFileName = getFileName(dynamicObject,wordTpl,memo);
        String billNumber;
        if (dynamicObject.containsProperty("number")) {
            billNumber = dynamicObject.getString("number");
        }else if (dynamicObject.containsProperty("billno")) {
            billNumber = dynamicObject.getString("billno");
        }else {
            billNumber = dynamicObject.getString("fullnumber");
        }
        // Each job carries the attachment template id, the unique file name, the record id, the
        // bill number and the merged parameter list. It is marked with the standard-form business
        // scenario.
        DownLoadWordBO downLoadWordBO = new DownLoadWordBO(attachTplId,
                wordFileName,
                dynamicObject.getLong("id"),
                billNumber, paramList);
        downLoadWordBO.setBizScenario(BizScenarioEnum.STD_FORM);
        downLoadWordBOList.add(downLoadWordBO);
    }

    /**
     * 获取子表人员字段
     * @param selectEntry 子表数据
     * @return 人员字段
     */
    public String getPrePersonField(DynamicObject selectEntry) {
        // appremperson is the default. A row that has mappremperson uses that field, and otherwise
        // a row that has tappremperson uses that one; mappremperson is checked first when both
        // exist.
        String personField = "appremperson";
        if (selectEntry.containsProperty("mappremperson")) {
            personField = "mappremperson";
        }else if (selectEntry.containsProperty("tappremperson")) {
            personField = "tappremperson";
        }
        return personField;
    }

}

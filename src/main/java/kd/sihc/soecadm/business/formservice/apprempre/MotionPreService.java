/*
 * Drives the motion-preparation form and the card pages embedded in it. It opens person, position
 * and batch-fill dialogs and places child card forms inside dynamically added flex panels. A card
 * chosen through pjcChooseCallbackShow gets a plan-side page and a meeting-side page with the same
 * numeric suffix. Their page-id-to-flex-key maps are stored as JSON in the parent page cache under
 * "cache_child_view" and "cache_meet_child_view", and card deletion, selection filters, entry
 * rebuilding before save and person mirroring all read those maps back. Validation methods either
 * return a message string (null meaning no error) or show a notification and return false.
 * Organization-process flags on nested person rows are reset and recomputed around save or submit
 * according to the configured rule, and process data is kept in the page cache as Base64 or
 * persisted after saving.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.config.AppConfigService;
import kd.sdk.sihc.soecadm.business.service.orgProcess.OrgProcessDomainService;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.constants.maprel.MapRelConstants;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.process.OrgProcessHandleDomainService;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppointTypeQueryService;
import kd.sihc.soecadm.business.queryservice.ApptReasonGroupQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.MotionPreQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.motionpre.MotionPreConstants;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 动议预备服务类
 */
public class MotionPreService implements MotionPreConstants {

    private static final Log LOG = LogFactory.getLog(MotionPreService.class);
    /**
     * Entity helpers that setPosInfo uses to look up the cadre category, position, standard
     * position or job whose id the card page received as a custom parameter.
     */
    private static final HRBaseServiceHelper SERVICE_CADRECATEGORY = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper SERVICE_POSITIONHR = new HRBaseServiceHelper("hbpm_positionhr");
    private static final HRBaseServiceHelper SERVICE_STPOSITION = new HRBaseServiceHelper("hbpm_stposition");
    private static final HRBaseServiceHelper SERVICE_JOBHR = new HRBaseServiceHelper("hbjm_jobhr");

    /**
     * Used only by pushDownWhenRemSubmit to insert the target objects produced by the mapping
     * service before they are reloaded and submitted.
     */
    private static final ICommonDomainService commonDomainService = new CommonDomainServiceImpl();


    /**
     * Parent containers holding the plan cards and the meeting cards. The meeting key is the plan
     * key with "m" in front, so a child flex key built from the meeting container is "m" plus the
     * plan child key with the same suffix; getMPageId and deleteCard depend on this pairing.
     */
    private static final String DYN_PJ_FLEX_PANELAP = "dynpjflexpanelap";
    private static final String DYN_MEET_FLEX_PANELAP = "mdynpjflexpanelap";

    /**
     * Fields wiped when the motion type changes. The list for a motion-method change is the same
     * minus "motionmethod", so the method the user just picked is kept.
     */
    private static final String[] MOTION_TYPE_CLEAR_FIELDS = {"motiontheme", "motionmethod", "motcandselmet", "motionreason", "meettheme"};
    private static final String[] MOTION_METHOD_CLEAR_FIELDS = {"motiontheme", "motcandselmet", "motionreason", "meettheme"};

    /**
     * Query services resolved once per class load; the appoint-type and reason-group services
     * supply row defaults in batchAddEntryRows.
     */
    private static final MotionPreQueryService MOTIONPRE_QUERY_SERVICE = ServiceFactory.getService(MotionPreQueryService.class);
    private static final AppointTypeQueryService APPOINT_TYPE_QUERY_SERVICE = ServiceFactory.getService(AppointTypeQueryService.class);
    private static final ApptReasonGroupQueryService APPT_REASON_GROUP_QUERY_SERVICE = ServiceFactory.getService(ApptReasonGroupQueryService.class);

    /**
     * Organization-process services: the handle service turns raw per-employee data into DTOs and
     * detail text, and the domain service reads and saves stored process data.
     */
    private static final OrgProcessHandleDomainService ORGPROCESS_HANDLEDOMAIN_SERVICE = ServiceFactory.getService(OrgProcessHandleDomainService.class);
    private static final OrgProcessDomainService ORGPROCESS_DOMAIN_SERVICE = ServiceFactory.getService(OrgProcessDomainService.class);
    /**
     * Resolved through the soebs service factory and cast; supplies the organization-process rule
     * ("1", "2" or other) that drives flag handling before and after save.
     */
    private static final AppConfigService APPCONFIG_SERVICE = (AppConfigService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppConfigService.class);


    //动议标准岗位/岗位/职位上限数
    private static final int POSTION_JOB_SUM_LIMIT = 50;

    /**
     * Exposes the cap of 50 plan cards (position, standard position or job) per bill; checkPosNum
     * compares the cached card count plus the new selection against it.
     */
    public static int getPositionOrJobSumLimit() {
        return POSTION_JOB_SUM_LIMIT;
    }

    //动议人员上限数
    private static final int PERSON_SUM_LIMIT = 100;

    /**
     * Exposes the cap of 100 motion candidates that checkPerNum, motionSubmitCheck and
     * initRemPersonEntryWhenChoosed enforce.
     */
    public static int getPersonSumLimit() {
        return PERSON_SUM_LIMIT;
    }

    /**
     * Maps a batch-fill operation key to the entry grid whose selected rows the fill applies to;
     * openBatchFillPage requires at least one selected row in that grid.
     */
    private static final Map<String, String> OP_ENTRY_MAP = new HashMap<>(16);

    /**
     * Maps the same operation keys to the modal fill form; only "pjbatchfill" opens the two-column
     * form. A key missing from either map yields null.
     */
    private static final Map<String, String> BATCHFILL_FORMID_MAP = new HashMap<>(16);

    static {
        // Each operation key is registered in both maps together so openBatchFillPage finds a grid
        // and a form for it.
        OP_ENTRY_MAP.put("batchfill", "motionrentry");
        BATCHFILL_FORMID_MAP.put("batchfill", "soecadm_batchfill_onecol");
        OP_ENTRY_MAP.put("mbatchfill", "mmotionrentry");
        BATCHFILL_FORMID_MAP.put("mbatchfill", "soecadm_batchfill_onecol");
        OP_ENTRY_MAP.put("pjbatchfill", "mpsubentry");
        BATCHFILL_FORMID_MAP.put("pjbatchfill", "soecadm_batchfill_twocol");
        OP_ENTRY_MAP.put("mpjbatchfill", "mmeetpsubentry");
        BATCHFILL_FORMID_MAP.put("mpjbatchfill", "soecadm_batchfill_onecol");

        OP_ENTRY_MAP.put("resbatchfill", "rrecsubentry");
        BATCHFILL_FORMID_MAP.put("resbatchfill", "soecadm_batchfill_onecol");
    }

    /**
     * Opens a multi-select employee list for adding internal candidates to a card. Employees
     * already present in the card's person sub-entry are excluded so they cannot be picked twice.
     * The selection is delivered to closeCallBack.
     */
    public void showInPerBox(CloseCallBack closeCallBack, String key, IFormView view) {
        ListShowParameter para = ShowFormHelper.createShowListForm("soebs_employeef7query", true);
        para.setFormId("soebs_employeetreelist");
        para.setBillFormId("soebs_employeef7querylist");
        para.setCloseCallBack(closeCallBack);
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setCaption(ResManager.loadKDString("人员", "MotionPreService_0", "sihc-soecadm-formplugin", new Object[]{}));
        para.setCustomParam("listmodel", "list");
        para.setCustomParam("nameKey", "person.name");
        para.setCustomParam("numberKey", "person.number");
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        List<Long> idList = new ArrayList<>();
        // Key "0" means the plan card, whose persons sit in "mpsubentry" under "appremperson"; any
        // other key reads the meeting card's "mmeetpsubentry" under "mappremperson".
        if ("0".equals(key)) {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mpsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map((mpSub) -> mpSub.getLong("appremperson.employee.id")).collect(Collectors.toList());
            }
        } else {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mmeetpsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map((mpSub) -> mpSub.getLong("mappremperson.employee.id")).collect(Collectors.toList());
            }
        }
        QFilter qFilter = new QFilter("id", "not in", idList);
        // The "not in" filter is attached only when there is something to exclude; with no
        // existing persons the list is unfiltered.
        if (idList.size() != 0){
            para.getListFilterParameter().setFilter(qFilter);
        }
        view.showForm(para);
    }

    /**
     * Same dialog for the democratic-recommendation cards: key "0" reads the meeting-record
     * sub-entry and any other key the talk-record sub-entry.
     */
    public void showDemInPerBox(CloseCallBack closeCallBack, String key, IFormView view) {
        ListShowParameter para = ShowFormHelper.createShowListForm("soebs_employeef7query", true);
        para.setFormId("soebs_employeetreelist");
        para.setBillFormId("soebs_employeef7querylist");
        para.setCloseCallBack(closeCallBack);
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setCaption(ResManager.loadKDString("人员", "MotionPreService_0", "sihc-soecadm-formplugin", new Object[]{}));
        para.setCustomParam("listmodel", "list");
        para.setCustomParam("nameKey", "person.name");
        para.setCustomParam("numberKey", "person.number");
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        List<Long> idList = new ArrayList<>();
        if ("0".equals(key)) {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mrecsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map((mpSub) -> mpSub.getLong("mappremperson.employee.id")).collect(Collectors.toList());
            }
        } else {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("trecsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map((mpSub) -> mpSub.getLong("tappremperson.employee.id")).collect(Collectors.toList());
            }
        }
        // Rows whose person has no employee yield null or 0; these are dropped so only real
        // employee ids go into the exclusion filter.
        idList = idList.stream().filter((id) -> id!= null && !Objects.equals(id, 0L)).collect(Collectors.toList());
        if (idList.size() != 0){
            QFilter qFilter = new QFilter("id", "not in", idList);
            para.getListFilterParameter().setFilter(qFilter);
        }
        view.showForm(para);
    }

    /**
     * Opens the given form modally for entering an external person; its result comes back through
     * closeCallBack, and checkNamePhone can then reject duplicates.
     */
    public void showOutPerBox(String formId, CloseCallBack closeCallBack, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Finds the meeting card page paired with a plan card: scans the meeting cache (page id to
     * flex key) for the value "m" + flexKey and returns its page id. Example: flexKey
     * "dynpjflexpanelap3" matches the cached value "mdynpjflexpanelap3". Returns an empty string
     * when the cache map is empty or has no match.
     */
    @ExcludeGeneratedReport
    public String getMPageId(IPageCache pageCache, String cacheKey, String flexKey) {
        String cacheM = pageCache.get(cacheKey);
        Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheM, Map.class);
        if (cacheMMap == null || cacheMMap.size() == 0) {
            return "";
        }
        for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
            String keyM = "m".concat(flexKey);
            if (keyM.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Finds a sibling card page by swapping the first character of flexKey for prefix and matching
     * the result against the cached flex keys. Example: flexKey "mabc2" with prefix "t" looks for
     * "tabc2". Returns an empty string when the cache entry is absent, empty or has no match.
     */
    @ExcludeGeneratedReport
    public String getDemRecPageId(IPageCache pageCache, String cacheKey, String flexKey, String prefix) {
        String cacheM = pageCache.get(cacheKey);
        if (HRStringUtils.isEmpty(cacheM)) {
            return "";
        }
        Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheM, Map.class);
        if (cacheMMap == null || cacheMMap.size() == 0) {
            return "";
        }
        for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
            String key = StringUtils.substring(flexKey, 1);
            key = prefix + key;
            if (key.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }

    public Boolean checkNamePhone(String entity, String name, String phone, IFormView view) {
        // Runs in the external-person dialog and reads the persons of the parent card page.
        DynamicObject dataEntity = view.getParentView().getModel().getDataEntity(true);
        String appRemPerson = "";
        String entryName = "";
        String key = "0";
        // The entity of the card decides which sub-entry and person field to search. The two
        // recommendation cards set key "1" so the duplicate message names the democratic
        // recommendation list instead of the motion candidates.
        if ("soecadm_motionpjcard".equals(entity)) {
            appRemPerson = "appremperson";
            entryName = "mpsubentry";
        } else if ("soecadm_motmeetpjcard".equals(entity)) {
            appRemPerson = "mappremperson";
            entryName = "mmeetpsubentry";
        } else if ("soecadm_meetrecpjcard".equals(entity)) {
            appRemPerson = "mappremperson";
            entryName = "mrecsubentry";
            key = "1";
        } else if ("soecadm_talkrecpjcard".equals(entity)) {
            appRemPerson = "tappremperson";
            entryName = "trecsubentry";
            key = "1";
        }
        DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection(entryName);
        // With no persons in the card there is nothing to clash with, so the entry is allowed.
        if (mpSubEntry == null || mpSubEntry.size() == 0) {
            return false;
        }
        for (DynamicObject object : mpSubEntry) {
            // A row counts as a duplicate only when both phone and name match exactly. equals is
            // called on the arguments, so name and phone must not be null.
            if (phone.equals(object.getString(appRemPerson + ".telephone"))
                    && name.equals(object.getString(appRemPerson + ".name"))) {
                if ("0".equals(key)) {
                    view.showTipNotification(ResManager.loadKDString("该外部人员已在“动议人选”中，无法重复添加。", "MotionPreService_0",
                            "sihc-soecadm-business", new Object[]{}));
                } else {
                    view.showTipNotification(ResManager.loadKDString("该外部人员已在“民主推荐人选”中，无法重复添加。", "MotionPreService_19",
                            "sihc-soecadm-business", new Object[]{}));
                }
                // True signals the caller to refuse the add; the tip has already been shown.
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one full-width, growing flex panel keyed flexKey to the container and returns show
     * parameters that render formId inside that panel with the parent's operation status. The
     * caller still has to call showForm and may add a primary key or custom parameters first.
     */
    public BillShowParameter setFlexFormShow(IFormView view, Container flexPanel, String flexKey, String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        flex.setGrow(1);
        flex.setWidth(new LocaleString("100%"));
        flexPanel.addControls(Collections.singletonList(flex.createControl()));

        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flex.getKey());
        showParameter.setStatus(view.getFormShowParameter().getStatus());
        return showParameter;
    }

    /**
     * Rebuilds the card pages for an existing bill. Each card entry row gets a flex panel keyed by
     * container key plus a running 1-based index, and a form bound to the row's primary key.
     * Example: container "dynpjflexpanelap" and two rows give "dynpjflexpanelap1" and
     * "dynpjflexpanelap2".
     */
    public void initFlexFormShow(IFormView view, DynamicObjectCollection entryCard, String flexAddKey, String formId, String cacheFlag) {
        // 标识pjcard子页面的index,连续增加
        AtomicInteger index = new AtomicInteger();
        OperationStatus operationStatus = view.getFormShowParameter().getStatus();
        Map<String, String> pageIdFlexMap = new LinkedHashMap<>(16);
        if (entryCard.size() > 0) {
            entryCard.forEach(entry -> {
                index.getAndIncrement();
                Container flexPanel = view.getControl(flexAddKey);
                String childFlex = flexPanel.getKey().concat(String.valueOf(index));
                BillShowParameter showParameter = this.setFlexFormShow(view, flexPanel, childFlex, formId);
                showParameter.setPkId(entry.getPkValue());
                view.showForm(showParameter);
                pageIdFlexMap.put(showParameter.getPageId(), childFlex);
            });
            // The page-id map is cached under cacheFlag only in edit status; other statuses leave
            // that cache entry unchanged.
            if (OperationStatus.EDIT.equals(operationStatus)) {
                String pageIdFlexCacheStr = SerializationUtils.toJsonString(pageIdFlexMap);
                view.getPageCache().put(cacheFlag, pageIdFlexCacheStr);
            }
        }
    }

    /**
     * Adds cards for the positions, jobs, standard positions or cadre categories the user
     * selected. For each selected row it opens a plan card and a meeting card with the same suffix
     * and passes the motion type and the selected id as custom parameters, which setPosInfo reads
     * in the card. Both new page maps are then merged into the parent cache.
     */
    @ExcludeGeneratedReport
    public void pjcChooseCallbackShow(IFormView view, ListSelectedRowCollection returnData, String flexAddKey, String flexMeetAddKey, String formId, String meetFormId, MotionTypeEnum motionTypeEnum) {
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        String childViewPageIdStr = view.getPageCache().get("cache_child_view");
        String mChildViewPageIdStr = view.getPageCache().get("cache_meet_child_view");
        // 标识pjcard子页面的index,连续增加
        AtomicInteger index = new AtomicInteger();
        // 设置index的大小
        if (!HRStringUtils.isEmpty(childViewPageIdStr)) {
            // Continues numbering after the largest suffix already cached, so keys freed by
            // deleted cards are not reused. Example: cached values "dynpjflexpanelap1" and
            // "dynpjflexpanelap4" set the index to 4, and the next card gets 5. Each cached value
            // must be flexAddKey followed by digits, since the suffix goes through
            // Integer.parseInt.
            Map<String, String> pageFlexMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            // 取出最大值，以便值向后延续，保证cache不错乱且不遗漏
            Optional<Map.Entry<String, String>> maxEntry = pageFlexMap.entrySet().stream()
                    .max(Comparator.comparingInt(entry -> Integer.parseInt(StringUtils.substring(entry.getValue(), flexAddKey.length()))));
            maxEntry.ifPresent(stringStringEntry -> index.set(Integer.parseInt(StringUtils.substring(stringStringEntry.getValue(), flexAddKey.length()))));
        }
        Map<String, String> pageIdFlexMap = new LinkedHashMap<>(16);
        Map<String, String> mPageIdFlexMap = new LinkedHashMap<>(16);
        returnData.forEach(entry -> {
            // The plan and meeting panels share this index, which keeps the "m" + plan key pairing
            // that getMPageId relies on.
            index.getAndIncrement();
            Container flexPanel = view.getControl(flexAddKey);
            String childFlex = flexPanel.getKey().concat(String.valueOf(index));
            BillShowParameter showParameter = this.setFlexFormShow(view, flexPanel, childFlex, formId);
            showParameter.setCustomParam("customparam_motion_type", motionTypeEnum.getKey());
            showParameter.setCustomParam("customparam_motion_type_id", entry.getPrimaryKeyValue());
            view.showForm(showParameter);

            Container meetFlexPanel = view.getControl(flexMeetAddKey);
            String mChildFlex = meetFlexPanel.getKey().concat(String.valueOf(index));
            BillShowParameter meetParameter = this.setFlexFormShow(view, meetFlexPanel, mChildFlex, meetFormId);
            meetParameter.setCustomParam("customparam_motion_type", motionTypeEnum.getKey());
            meetParameter.setCustomParam("customparam_motion_type_id", entry.getPrimaryKeyValue());
            view.showForm(meetParameter);
            pageIdFlexMap.put(showParameter.getPageId(), childFlex);
            mPageIdFlexMap.put(meetParameter.getPageId(), mChildFlex);

        });
        // An existing cache map is extended with putAll rather than replaced, so cards added
        // earlier stay registered.
        if (StringUtils.isEmpty(childViewPageIdStr)) {
            view.getPageCache().put("cache_child_view", SerializationUtils.toJsonString(pageIdFlexMap));
        } else {
            Map<String,String >pageIdFlexCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            pageIdFlexCacheMap.putAll(pageIdFlexMap);
            view.getPageCache().put("cache_child_view", SerializationUtils.toJsonString(pageIdFlexCacheMap));
        }
        if (StringUtils.isEmpty(mChildViewPageIdStr)) {
            view.getPageCache().put("cache_meet_child_view", SerializationUtils.toJsonString(mPageIdFlexMap));
        } else {
            Map<String,String >mPageIdFlexCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mChildViewPageIdStr, Map.class);
            mPageIdFlexCacheMap.putAll(mPageIdFlexMap);
            view.getPageCache().put("cache_meet_child_view", SerializationUtils.toJsonString(mPageIdFlexCacheMap));
        }
        //如果选择了干部类别 将界面上的新增隐藏掉放在card里面增加
        if (HRStringUtils.equals(MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey(), motionTypeEnum.getKey())) {
            view.setVisible(false, "btnadd");
        }
    }

    /**
     * Formats createtime and modifytime through the HR date utility with the "soebs_hrbillorgtpl"
     * field settings and writes them into their labels.
     */
    public void setTimeLable(IFormView view) {
        Date createTime = (Date) view.getModel().getValue("createtime");
        Label createtimelabel = view.getControl("createtimelabel");
        createtimelabel.setText(HRInteDateTimeUtil.formatDate("soebs_hrbillorgtpl", "createtime", createTime));

        Date modifyTime = (Date) view.getModel().getValue("modifytime");
        Label modifylabel = view.getControl("modifytimelabel");
        modifylabel.setText(HRInteDateTimeUtil.formatDate("soebs_hrbillorgtpl", "modifytime", modifyTime));
    }

    /**
     * Hides the header and title panels and zeroes the top, right, left and bottom padding of
     * "contentpanelflex" through a control metadata update. The map nests style "s", then padding
     * "p", then the four sides.
     */
    public void initViewModeForm(IFormView view) {
        view.setVisible(false, "flexhead");
        view.setVisible(false, "titlepanelflex");
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(8);
        Map<String, Map<String, String>> paddingMap = Maps.newHashMapWithExpectedSize(4);
        Map<String, String> map = new HashMap<>(4);
        map.put("t", "0px");
        map.put("r", "0px");
        map.put("l", "0px");
        map.put("b", "0px");
        paddingMap.put("p", map);
        ctrl.put("s", paddingMap);
        view.updateControlMetadata("contentpanelflex", ctrl);
    }

    public void setPosInfo(String key, IFormView view) {
        // Runs in a card page. Without the motion type parameter nothing is written, not even
        // motiontypemode. Cards opened by initFlexFormShow receive a primary key instead of this
        // parameter.
        Object motionType = view.getFormShowParameter().getCustomParam("customparam_motion_type");
        if (ObjectUtils.isEmpty(motionType)) {
            return;
        }
        // Key "0" fills the plan card fields; any other key fills the "m"-prefixed meeting card
        // fields. Only the position branch also copies the administrative org and its company.
        if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionType)) {
            Object potionId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
            QFilter qFilter = new QFilter("id", "=", potionId);
            // The position is loaded in full because its adminorg and that org's company are read.
            // The job, standard position and category lookups query only "name".
            DynamicObject potion = SERVICE_POSITIONHR.loadDynamicObject(qFilter.toArray());

            if ("0".equals(key)) {
                view.getModel().setValue("position", potionId);
                if (potion != null) {
                    view.getModel().setValue("meetpjcardname", potion.getString("name"));
                    view.getModel().setValue("adminorg", potion.get("adminorg"));
                    view.getModel().setValue("company", potion.get("adminorg.company"));
                }
            } else {
                view.getModel().setValue("mposition", potionId);
                if (potion != null) {
                    view.getModel().setValue("mmeetpjcardname", potion.getString("name"));
                    view.getModel().setValue("madminorg", potion.get("adminorg"));
                    view.getModel().setValue("mcompany", potion.get("adminorg.company"));
                }
            }
        } else if (MotionTypeEnum.MOTION_TYPE_JOB.getKey().equals(motionType)) {
            Object jobId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
            QFilter qFilter = new QFilter("id", "=", jobId);
            DynamicObject job = SERVICE_JOBHR.queryOne("name", qFilter.toArray());

            if ("0".equals(key)) {
                view.getModel().setValue("job", jobId);
                if (job != null) {
                    view.getModel().setValue("meetpjcardname", job.getString("name"));
                }
            } else {
                view.getModel().setValue("mjob", jobId);
                if (job != null) {
                    view.getModel().setValue("mmeetpjcardname", job.getString("name"));
                }
            }
        } else if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionType)) {
            Object stPotionId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
            QFilter qFilter = new QFilter("id", "=", stPotionId);
            DynamicObject stPotion = SERVICE_STPOSITION.queryOne("name", qFilter.toArray());
            if ("0".equals(key)) {
                view.getModel().setValue("stposition", stPotionId);
                if (stPotion != null) {
                    view.getModel().setValue("meetpjcardname", stPotion.getString("name"));
                }
            } else {
                view.getModel().setValue("mstposition", stPotionId);
                if (stPotion != null) {
                    view.getModel().setValue("mmeetpjcardname", stPotion.getString("name"));
                }
            }
        } else if (MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey().equals(motionType)) {
            Object cadreCategoryId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
            QFilter qFilter = new QFilter("id", "=", cadreCategoryId);
            DynamicObject cadreCategory = SERVICE_CADRECATEGORY.queryOne("name", qFilter.toArray());
            if ("0".equals(key)) {
                view.getModel().setValue("cadrecategory", cadreCategoryId);
                if (cadreCategory != null) {
                    view.getModel().setValue("meetpjcardname", cadreCategory.getString("name"));
                }
            } else {
                view.getModel().setValue("mcadrecategory", cadreCategoryId);
                if (cadreCategory != null) {
                    view.getModel().setValue("mmeetpjcardname", cadreCategory.getString("name"));
                }
            }
        }
        // Records which motion type the card was opened with; getQfilter and checkPerNum read this
        // field back.
        if ("0".equals(key)) {
            view.getModel().setValue("motiontypemode", motionType);
        } else {
            view.getModel().setValue("mmotiontypemode", motionType);
        }
    }

    /**
     * Deletes one plan card and its paired meeting card, run from the plan card page. It looks up
     * its flex key in the parent's plan cache and finds the meeting page through getMPageId. It
     * refuses, with a tip, while either card still holds persons, and both checks run before
     * anything is removed. Otherwise it removes both flex panels and both cache entries and pushes
     * the parent changes with sendFormAction.
     */
    @ExcludeGeneratedReport
    public void deleteCard(IFormView view) {
        //查询当前pageId
        IPageCache pageCacheP = view.getParentView().getPageCache();
        String cache = pageCacheP.get("cache_child_view");
        // The parent plan cache must exist and contain this page; the flex key found here
        // identifies both panels to remove.
        Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
        String flexKey = cacheMap.get(view.getPageId());
        String pageIdM = getMPageId(pageCacheP, "cache_meet_child_view", flexKey);
        IFormView meetView = view.getParentView().getView(pageIdM);
        //查看子页面的岗位/标准岗位/职位中是否有动议人选信息
        DynamicObjectCollection mpSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mpsubentry");
        DynamicObjectCollection mMeetPSubEntry = meetView.getModel().getDataEntity(true).getDynamicObjectCollection("mmeetpsubentry");
        if (!ObjectUtils.isEmpty(mpSubEntry)) {
            view.showTipNotification(ResManager.loadKDString("动议方案信息：“%s”中还有动议人选，无法删除。", "MotionPreService_1", "sihc-soecadm-business",
                    new Object[]{view.getModel().getDataEntity(true).getString("meetpjcardname")}));
            return;
        }
        if (!ObjectUtils.isEmpty(mMeetPSubEntry)) {
            view.showTipNotification(ResManager.loadKDString("动议会议信息：“%s”中还有动议人选，无法删除。", "MotionPreService_2", "sihc-soecadm-business",
                    new Object[]{meetView.getModel().getDataEntity(true).getString("mmeetpjcardname")}));
            return;
        }
        Container pjFlexPanel = view.getParentView().getControl(DYN_PJ_FLEX_PANELAP);
        String[] pjKeys = new String[]{flexKey};
        pjFlexPanel.deleteControls(pjKeys);
        cacheMap.remove(view.getPageId());
        pageCacheP.put("cache_child_view", SerializationUtils.toJsonString(cacheMap));

        Container mtFlexPanel = view.getParentView().getControl(DYN_MEET_FLEX_PANELAP);
        // The meeting panel key is "m" plus the plan flex key, the same pairing getMPageId matched
        // on.
        String[] mtKeys = new String[]{"m".concat(flexKey)};
        mtFlexPanel.deleteControls(mtKeys);
        String childM = pageCacheP.get("cache_meet_child_view");
        Map<String, String> pageMapM = (Map<String, String>) SerializationUtils.fromJsonString(childM, Map.class);
        pageMapM.remove(pageIdM);
        pageCacheP.put("cache_meet_child_view", SerializationUtils.toJsonString(pageMapM));
        String motionMethod = (String) view.getParentView().getModel().getValue("motionmethod");
        // Method "0" allows adding through the parent's add button, which pjcChooseCallbackShow
        // hid for cadre categories.
        if ("0".equals(motionMethod)) {
            view.getParentView().setVisible(true, "btnadd");
        }
        view.sendFormAction(view.getParentView());
    }

    /**
     * Clears dependent header fields after a change. A "motiontype" change clears five fields
     * including the motion method. Any other changed field clears the four others and, for method
     * "0", shows the add button again. Every call ends by wiping all cards and entries through
     * clearEntryData.
     */
    public void dataChangedClearFields(IFormView view, String changedField) {
        if ("motiontype".equals(changedField)) {
            Arrays.stream(MOTION_TYPE_CLEAR_FIELDS).forEach(field -> view.getModel().setValue(field, null));
        } else {
            Arrays.stream(MOTION_METHOD_CLEAR_FIELDS).forEach(field -> view.getModel().setValue(field, null));
            String motionMethod = (String) view.getModel().getValue("motionmethod");
            if ("0".equals(motionMethod)) {
                view.setVisible(true, "btnadd");
            }
        }
        clearEntryData(view);
    }

    /**
     * Deletes the card entries, the removal entries and, where the model has them, the person
     * sub-entries. It then removes every dynamic card panel listed in the caches and drops both
     * cache keys. With the cache gone, the next pjcChooseCallbackShow starts numbering from 1
     * again.
     */
    @ExcludeGeneratedReport
    public void clearEntryData(IFormView view) {
        if (view.getModel() == null) {
            return;
        }
        view.getModel().deleteEntryData("soecadm_motionpjcard");
        view.getModel().deleteEntryData("soecadm_motmeetpjcard");
        view.getModel().deleteEntryData("motionrentry");
        view.getModel().deleteEntryData("mmotionrentry");
        if (view.getModel().getEntryEntity("mpsubentry") != null) {
            view.getModel().deleteEntryData("mpsubentry");
        }
        if (view.getModel().getEntryEntity("mmeetpsubentry") != null) {
            view.getModel().deleteEntryData("mmeetpsubentry");
        }

        IPageCache pageCache = view.getPageCache();
        String cacheChild = pageCache.get("cache_child_view");
        if (!HRStringUtils.isEmpty(cacheChild)) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheChild, Map.class);
            String mCacheChild = pageCache.get("cache_meet_child_view");
            Map<String, String> mCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mCacheChild, Map.class);
            deleteAllCard(view, cacheMap, mCacheMap);
            pageCache.remove("cache_child_view");
            pageCache.remove("cache_meet_child_view");
        }

    }

    /**
     * Removes the card panels listed in the caches like clearEntryData does, but keeps the model
     * data and the cache entries.
     */
    public void deleteAllChildCard(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String cacheChild = pageCache.get("cache_child_view");
        if (!HRStringUtils.isEmpty(cacheChild)) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheChild, Map.class);
            String mCacheChild = pageCache.get("cache_meet_child_view");
            Map<String, String> mCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mCacheChild, Map.class);
            deleteAllCard(view, cacheMap, mCacheMap);
        }
    }

    /**
     * Rejects an addition that would push a card past 100 persons. Example: 95 existing rows plus
     * 6 chosen gives 101 and is rejected, while 94 plus 6 gives 100 and passes. The motionType
     * argument names the field holding the card's mode, and the mode picks the tip text ("0" to
     * "3"). Other modes reject without a tip.
     */
    public Boolean checkPerNum(int size, String entryName, String motionType, IFormView view) {
        DynamicObjectCollection subEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        String motionTypeMode = dataEntity.getString(motionType);
        if ((size + subEntry.size()) > PERSON_SUM_LIMIT) {
            if ("0".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("每个动议标准岗位最多可添加%s位“动议人选”。", "MotionPreService_3",
                        "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT));
            } else if ("1".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("每个动议岗位最多可添加%s位“动议人选”。", "MotionPreService_4",
                        "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT));
            } else if ("2".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("每个动议职位最多可添加%s位“动议人选”。", "MotionPreService_5",
                        "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT));
            } else if ("3".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_6",
                        "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT));
            }
            return false;
        }
        return true;
    }

    /**
     * Removes each cached flex panel from the plan and meeting containers, one key per call. If
     * either map is null or empty, nothing is removed, even when the other map has entries.
     */
    public void deleteAllCard(IFormView view, Map<String, String> cacheMap, Map<String, String> mCacheMap) {
        if (MapUtils.isEmpty(cacheMap) || MapUtils.isEmpty(mCacheMap)) {
            return;
        }
        Container pjFlexPanel = view.getControl(DYN_PJ_FLEX_PANELAP);
        cacheMap.forEach((key, value) -> {
            String[] pjKeys = new String[]{value};
            pjFlexPanel.deleteControls(pjKeys);
        });
        Container mtFlexPanel = view.getControl(DYN_MEET_FLEX_PANELAP);
        mCacheMap.forEach((key, value) -> {
            String[] pjKeys = new String[]{value};
            mtFlexPanel.deleteControls(pjKeys);
        });
    }

    /**
     * Rebuilds "authorityentry" with one row per distinct org from the cards. The entry is deleted
     * first, so with no orgs it is left empty.
     */
    public void setAuthOrgInfo(IFormView view, DynamicObject dataEntity) {
        //先清空再重新获取值
        view.getModel().deleteEntryData("authorityentry");
        Set<Long> appRemPreAuthOrg = getAppRemPreAuthOrgs(dataEntity);
        //归属单位
        if (CollectionUtils.isEmpty(appRemPreAuthOrg)) {
            return;
        }
        List<Long> authOrg = new ArrayList<>(appRemPreAuthOrg.size());
        authOrg.addAll(appRemPreAuthOrg);
        if (authOrg.size() != 0) {
            // Rows are created in one batch and then filled by index in set iteration order.
            view.getModel().batchCreateNewEntryRow("authorityentry", authOrg.size());
            for (int i = 0; i < authOrg.size(); i++) {
                view.getModel().setValue("authorg", authOrg.get(i), i);
            }
        }
    }

    /**
     * Unions the plan cards' "adminorg" ids and the meeting cards' "madminorg" ids; the set
     * removes duplicates across cards. Rows without an org are skipped before the id is read.
     */
    public Set<Long> getAppRemPreAuthOrgs(DynamicObject appRemPre) {
        Set<Long> orgs = Sets.newHashSetWithExpectedSize(16);
        //取各卡片分录的任职单位
        DynamicObjectCollection pjEntity = appRemPre.getDynamicObjectCollection("soecadm_motionpjcard");
        Set<Long> entryOrgs = pjEntity.stream().filter(entry -> entry.get("adminorg") != null)
                .map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());
        orgs.addAll(entryOrgs);

        DynamicObjectCollection mpjEntity = appRemPre.getDynamicObjectCollection("soecadm_motmeetpjcard");
        Set<Long> mentryOrgs = mpjEntity.stream().filter(entry -> entry.get("madminorg") != null)
                .map(entry -> entry.getLong("madminorg.id")).collect(Collectors.toSet());
        orgs.addAll(mentryOrgs);

        //过滤为0的组
        orgs.remove(0L);
        return orgs;
    }

    /**
     * Builds an "id not in" filter of objects already chosen on cards of the given mode, so the
     * selection list does not offer them again. For each cached plan page it reads the mode and,
     * on a match, the id field for that mode. Returns null when there is no cache or no card of
     * that mode.
     */
    @ExcludeGeneratedReport
    public QFilter getQfilter(String key, IFormView view) {
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            // 标准岗位/岗位/职位list

            List<Long> idList = new ArrayList<>(8);
            for (String pageId : cacheMap.keySet()) {
                IFormView childView = view.getView(pageId);
                DynamicObject dataEntity = childView.getModel().getDataEntity(true);
                String motionTypeMode = dataEntity.getString("motiontypemode");
                if (key.equals(motionTypeMode)) {
                    if (MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("cadrecategory.id"));
                    } else if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("position.id"));
                    } else if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("stposition.id"));
                    } else if (MotionTypeEnum.MOTION_TYPE_JOB.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("job.id"));
                    }
                }
            }
            if (idList.size() != 0) {
                return new QFilter("id", "not in", idList);
            }
        }
        return null;
    }

    /**
     * Rejects a selection that would exceed 50 cards. Example: 48 cached cards plus 3 chosen gives
     * 51 and fails. With no cache yet, any selection passes here.
     */
    public Boolean checkPosNum(IFormView view, int chooseSize) {
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            // 标准岗位/岗位/职位list

            if ((cacheMap.size() + chooseSize) > getPositionOrJobSumLimit()) {
                view.showTipNotification(ResManager.loadKDString("最多可添加%s个动议岗位/标准岗位/职位。", "MotionPreService_7", "sihc-soecadm-business", new Object[]{POSTION_JOB_SUM_LIMIT}));
                return false;
            }
        }
        return true;
    }

    /**
     * Allows only one cadre-category card: any card already cached makes this return false with a
     * tip.
     */
    public Boolean checkCategoryNum(IFormView view) {
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            // 干部类别
            if (cacheMap.size() > 0) {
                view.showTipNotification(ResManager.loadKDString("最多可添加1个干部类别。", "MotionPreService_16", "sihc-soecadm-business", new Object[]{}));
                return false;
            }
        }
        return true;
    }

    /**
     * Card data lives in the child pages, so before saving a motion of type "1" both card entries
     * on the parent are rebuilt from the pages listed in the two caches. Other motion types leave
     * the entries untouched.
     */
    public void initEntryDataBeforeSave(IFormView view) {
        String motionType = (String) view.getModel().getValue("motiontype");
        if (HRStringUtils.equals(motionType, "1")) {
            String childViewPageIdStr = view.getPageCache().get("cache_child_view");
            initEntryData(view, childViewPageIdStr, "soecadm_motionpjcard");
            String meetChildViewPageIdStr = view.getPageCache().get("cache_meet_child_view");
            initEntryData(view, meetChildViewPageIdStr, "soecadm_motmeetpjcard");
        }
    }

    /**
     * Clears the entry and appends one row per cached page, copying the child page's data. Rows
     * from a saved card (id not 0) keep that id and get consecutive seq values from 1. Their
     * person sub-rows also take back the ids of the source rows. Rows from unsaved cards are added
     * without an id or seq.
     */
    @ExcludeGeneratedReport
    private void initEntryData(IFormView view, String childViewPageIdStr, String entryKey) {
        DynamicObjectCollection entryMotionPJCard = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        entryMotionPJCard.clear();
        if (!HRStringUtils.isEmpty(childViewPageIdStr)) {

            Map<String, String> mPageIdFlexMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            int[] indexSeq = {1};
            mPageIdFlexMap.forEach((pageIdKey, value) -> {
                DynamicObject dataEntity = view.getView(pageIdKey).getModel().getDataEntity(true);
                DynamicObject newRow = new DynamicObject(entryMotionPJCard.getDynamicObjectType());
                HRDynamicObjectUtils.copy(dataEntity, newRow);
                if (dataEntity.getLong("id") != 0) {
                    newRow.set("id", dataEntity.getLong("id"));
                    newRow.set("seq", indexSeq[0]);
                    indexSeq[0]++;
                    // The plan card entry keeps persons in "mpsubentry" under "appremperson"; the
                    // meeting card entry uses "mmeetpsubentry" under "mappremperson".
                    String subEntryName = "soecadm_motionpjcard".equals(entryKey)? "mpsubentry" : "mmeetpsubentry";
                    String appremPersonName = "soecadm_motionpjcard".equals(entryKey)? "appremperson" : "mappremperson";
                    DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(subEntryName);
                    if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                        DynamicObjectCollection newCollection = newRow.getDynamicObjectCollection(subEntryName);
                        // The map is keyed by person id, so a person may appear only once per card
                        // or toMap throws a duplicate-key exception.
                        Map<Long, Long> idMap = dynamicObjectCollection.stream().collect(Collectors
                              .toMap(dyn -> dyn.getLong(appremPersonName + ".id"), dyn -> dyn.getLong("id")));
                        // Each copied sub-row gets the id of the source row with the same person;
                        // a person with no source row gets null.
                        newCollection.forEach(dyn -> dyn.set("id", idMap.get(dyn.getLong(appremPersonName + ".id"))));
                    }
                }
                entryMotionPJCard.add(newRow);
            });
        }
    }

    /**
     * Loads the stored bill by the model id and applies the modifier and status check with pending
     * status "A". Returns null, meaning no error, when the model has no id.
     */
    public String checkModifierAndStatusWhenSaveOrSubmit(IFormView view, FormOperate formOperate) {
        if (view.getModel().getValue("id") != null) {
            QFilter idFilter = new QFilter("id", "=", view.getModel().getValue("id"));
            DynamicObject dynamicObject = MOTIONPRE_QUERY_SERVICE.queryDynamicObjectByFilter(idFilter);
            return modifierAndStatusCheckWhenSaveOrSubmit(dynamicObject, formOperate.getOperateName().getLocaleValue(), "motionstatus", "A");
        }
        return null;
    }

    /**
     * Returns the first failing message. The modifier check comes first: only the current user or
     * the administrator id may act. The status must then equal rightStatusValue. An empty object
     * passes with null.
     */
    public String modifierAndStatusCheckWhenSaveOrSubmit(DynamicObject dynamicObject, String operateName, String statusKey, String rightStatusValue) {
        if (!HRObjectUtils.isEmpty(dynamicObject)) {
            long currUserId = RequestContext.get().getCurrUserId();
            if (dynamicObject.getLong("modifier.id") != currUserId && !MapRelConstants.ADMINISTRATOR_ID.equals(dynamicObject.getLong("modifier.id"))) {
                //管理员也允许修改
                return String.format(Locale.ROOT, ResManager.loadKDString("仅修改人是自己的单据允许%s。", "MotionPreService_8",
                        "sihc-soecadm-business", new Object[]{}), operateName);
            }
            if (!HRStringUtils.equals(dynamicObject.getString(statusKey), rightStatusValue)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("仅待处理的单据允许%s。", "MotionPreService_9",
                        "sihc-soecadm-business", new Object[]{}), operateName);
            }
        }
        return null;
    }

    /**
     * Returns the first submit error, or null. Motion type "1" requires at least one meeting card
     * and at most 100 persons summed over all meeting cards; for example cards with 40, 40 and 30
     * persons total 110 and fail. Any other type requires meeting removal rows and at most 100
     * distinct persons in them.
     */
    @ExcludeGeneratedReport
    public String motionSubmitCheck(IFormView view) {
        String motionType = (String) view.getModel().getValue("motiontype");
        if ("1".equals(motionType)) {
            DynamicObjectCollection meetPEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
            String motionMethod = (String) view.getModel().getValue("motionmethod");
            //动议会议信息和动议人选信息必须填写
            if (CollectionUtils.isEmpty(meetPEntry)) {
                if ("0".equals(motionMethod)) {
                    return ResManager.loadKDString("请添加动议干部类别。", "MotionPreService_10", "sihc-soecadm-business", new Object[]{});
                } else if ("1".equals(motionMethod)) {
                    return ResManager.loadKDString("请至少添加一个动议岗位/标准岗位/职位。", "MotionPreService_11", "sihc-soecadm-business", new Object[]{});
                }
            }
            int sumPersons = meetPEntry.stream()
                    .mapToInt((entry) -> entry.getDynamicObjectCollection("mmeetpsubentry").size()).sum();
            if (sumPersons > PERSON_SUM_LIMIT) {
                if ("0".equals(motionMethod)) {
                    return String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                                    "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT);
                } else if ("1".equals(motionMethod)) {
                    return String.format(Locale.ROOT, ResManager.loadKDString("每个动议岗位/标准岗位/职位最多可添加%s位“动议人选”。", "MotionPreService_14",
                                    "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT);
                }
            }
        } else {
            DynamicObjectCollection meetREntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
            // Counts distinct persons through a set, so one person on several relation rows counts
            // once.
            Set<Long> appRemPerIdSet = getAppRemPerIdSet(view, "mmotionrentry", "mempposrel");
            if (CollectionUtils.isEmpty(meetREntry)) {
                return ResManager.loadKDString("请添加动议免职人选。", "MotionPreService_12", "sihc-soecadm-business", new Object[]{});
            }
            if (appRemPerIdSet.size() > PERSON_SUM_LIMIT) {
                return String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                                "sihc-soecadm-business", new Object[]{}),
                        PERSON_SUM_LIMIT);
            }
        }
        return null;
    }

    /**
     * Opens the submit-comment dialog modally; the flag tells it whether to offer the
     * appointment/removal registration option.
     */
    public void openMotSubcomPage(IFormView view, CloseCallBack closeCallBack, boolean showAppRemRegOption) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_motsubcom");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("is_show_appremreg", showAppRemRegOption);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    /**
     * True when at least one meeting person row, across all meeting cards, has motion conclusion
     * "1"; false when there are no meeting cards.
     */
    public boolean isNeedShowAppRemRegOption(IFormView view) {
        DynamicObjectCollection meetPEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
        if (!CollectionUtils.isEmpty(meetPEntry)) {
            long totalPassed = meetPEntry.stream()
                .flatMap(entry -> entry.getDynamicObjectCollection("mmeetpsubentry").stream())
                .filter(entry -> "1".equals(entry.getString("motionconclusion")))
                .count();
            return totalPassed > 0;
        }
        return false;
    }

    /**
     * Returns the first missing required value, or null. For type "2", each plan removal row
     * confirmed for removal needs an appoint type, and each confirmed meeting row needs an appoint
     * type and then a conclusion. For type "1", every meeting person needs a conclusion. Other
     * types pass.
     */
    @ExcludeGeneratedReport
    public String mustInputCheck(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        //免职人员：动议方案信息页签必须填写确认免职后的任免类型
        //判断动议方案必填
        if ("2".equals(dataEntity.getString("motiontype"))) {
            DynamicObjectCollection rEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("motionrentry");
            for (DynamicObject dynamicObject : rEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("isremjob"))
                        && HRObjectUtils.isEmpty(dynamicObject.get("rappointtype"))) {
                    return ResManager.loadKDString("动议方案信息：确认拟免职后，请填写“任免类型”。", "MotionPreService_15",
                            "sihc-soecadm-business", new Object[]{});
                }
            }
            DynamicObjectCollection mrEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
            for (DynamicObject dynamicObject : mrEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("misremjob"))) {
                    if (HRObjectUtils.isEmpty(dynamicObject.get("mrappointtype"))) {
                        return ResManager.loadKDString("动议会议信息：确认拟免职后，请填写“任免类型”。", "MotionPreService_17",
                                "sihc-soecadm-business", new Object[]{});
                    } else if (HRObjectUtils.isEmpty(dynamicObject.get("rmotionconclusion"))) {
                        return ResManager.loadKDString("请按要求填写“动议结论”。", "MotionPreService_18",
                                "sihc-soecadm-business", new Object[]{});
                    }
                }
            }
        } else if ("1".equals(dataEntity.getString("motiontype"))) {
            DynamicObjectCollection mEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
            if (!CollectionUtils.isEmpty(mEntryEntity)) {
                for (DynamicObject entity : mEntryEntity) {
                    DynamicObjectCollection dynamicObjects = entity.getDynamicObjectCollection("mmeetpsubentry");
                    for (DynamicObject childEntity : dynamicObjects) {
                        if (HRObjectUtils.isEmpty(childEntity.get("motionconclusion"))) {
                            return ResManager.loadKDString("请按要求填写“动议结论”。", "MotionPreService_18",
                                    "sihc-soecadm-business", new Object[]{});
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the given sub-entry of a sibling card page (looked up through the parent view by page
     * id) and returns each person's id as a string. Returns an empty list when there are no rows.
     */
    public List<String> getAppRemPerIdList(String pageId, String subEntry, String appRemPerson, IFormView view) {
        IFormView viewM = view.getParentView().getView(pageId);
        DynamicObjectCollection mRecSubEntry = viewM.getModel().getDataEntity(true).getDynamicObjectCollection(subEntry);
        if (mRecSubEntry != null && mRecSubEntry.size() > 0) {
            return mRecSubEntry.stream().map((entity) -> entity.getString(appRemPerson + ".id")).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Distinct person ids reached through each row's relation field; an empty set when the entry
     * has no rows.
     */
    public Set<Long> getAppRemPerIdSet(IFormView view, String remEntry, String empposrelKey) {
        DynamicObjectCollection mRecSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(remEntry);
        if (!CollectionUtils.isEmpty(mRecSubEntry))
        {
            return mRecSubEntry.stream().map(entry -> entry.getLong(empposrelKey + ".person.id")).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Distinct "person_id" values of the relation maps; each value must be a Long because of the
     * cast.
     */
    public Set<Long> getEmpposrelListPerIdSet(List<Map<String, Object>> empposrelList)
    {
        if (!CollectionUtils.isEmpty(empposrelList))
        {
            return empposrelList.stream().map(entry -> (Long) entry.get("person_id")).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Union of both sets in a new set; neither argument is modified.
     */
    public Set<Long> addAllSets(Set<Long> appRemPerIdSet, Set<Long> empposrelListPerIdSet)
    {
        Set<Long> allSets = new HashSet<>(10);
        allSets.addAll(appRemPerIdSet);
        allSets.addAll(empposrelListPerIdSet);
        return allSets;
    }

    /**
     * Turns this bill, found by billno, into target bills through the REM_MOT_APPREM_MAP mapping.
     * It inserts each group under its entity, reloads all inserted ids and submits each one.
     * Returns quietly when the mapping call fails or yields nothing. The reload uses the entity of
     * the first pair for every id.
     */
    @ExcludeGeneratedReport
    public void pushDownWhenRemSubmit(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        IMapRelService mapRelService = new MapRelServiceImpl();
        ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(MapNumEnum.REM_MOT_APPREM_MAP.getCode(), dataEntity.getString("billno"));
        if (Objects.isNull(dto) || !dto.getSuccess()) {
            return;
        }
        List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(tgtFormObjPairList)) {
            return;
        }
        //目标业务单据入库
        List<Long> idList = tgtFormObjPairList.stream()
                .flatMap(pair -> {
                    // The insert happens while the ids are collected, so every id read next refers
                    // to an inserted object.
                    commonDomainService.insertDynamicObject(pair.getRight(), pair.getLeft());
                    return pair.getRight().stream().map(obj-> obj.getLong("id"));
                })
                .collect(Collectors.toList());
        List<DynamicObject> tgtObjList = CommonRepository.selectByIdList(idList, tgtFormObjPairList.get(0).getLeft());
        //推式提交
        tgtObjList.forEach(tgtObj-> new AppRemRegOperateService().invokeSubmit(tgtObj));
    }

    /**
     * Applies the column visibility rule to the plan removal entry and to the meeting removal
     * entry.
     */
    public void checkAndSetVisibleWithRemPerson(IFormView view) {
        checkAndSetVisibleWithRemPersonEntry(view, "motionrentry", "rposition", "rstposition", "rjob", "empposrel");
        checkAndSetVisibleWithRemPersonEntry(view, "mmotionrentry", "mrposition", "mrstposition", "mrjob", "mempposrel");
    }

    /**
     * With no rows all three columns are shown. Otherwise a column shows only if some row's
     * relation has the matching type: "1" position, "0" standard position, "2" job. Each row's
     * relation keeps only its matching field; any type other than "1" or "2" keeps the standard
     * position. Every row must have a relation object.
     */
    public void checkAndSetVisibleWithRemPersonEntry(IFormView view, String entryMotionrEntry, String fieldRPosition, String fieldRStposition, String fieldRJob, String fieldEmpposrel) {
        //根据提交人任职情况，控制动议方案信息、动议会议信息中，“任职岗位”、“标准岗位”、“职位”的可见性
        DynamicObjectCollection rCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryMotionrEntry);
        if (CollectionUtils.isEmpty(rCollection)) {
            view.setVisible(true, fieldRPosition);
            view.setVisible(true, fieldRStposition);
            view.setVisible(true, fieldRJob);
        } else {
            boolean existPst = rCollection.stream()
                    .anyMatch(entry -> "1".equals(entry.getDynamicObject(fieldEmpposrel).getString("apositiontype")));
            view.setVisible(existPst, fieldRPosition);
            boolean existStPst = rCollection.stream()
                    .anyMatch(entry -> "0".equals(entry.getDynamicObject(fieldEmpposrel).getString("apositiontype")));
            view.setVisible(existStPst, fieldRStposition);
            boolean existJob = rCollection.stream()
                    .anyMatch(entry -> "2".equals(entry.getDynamicObject(fieldEmpposrel).getString("apositiontype")));
            view.setVisible(existJob, fieldRJob);
            rCollection.forEach(entry -> {
                DynamicObject dynamicObject = entry.getDynamicObject(fieldEmpposrel);
                if ("1".equals(dynamicObject.getString("apositiontype"))) {
                    dynamicObject.set("job", null);
                    dynamicObject.set("stdposition", null);
                } else if ("2".equals(entry.getDynamicObject(fieldEmpposrel).getString("apositiontype"))) {
                    dynamicObject.set("position", null);
                    dynamicObject.set("stdposition", null);
                } else {
                    dynamicObject.set("position", null);
                    dynamicObject.set("job", null);
                }
            });
            // Refreshes the grid so the cleared fields and visibility show.
            view.updateView(entryMotionrEntry);
        }
    }

    /**
     * Key "0" means collapsed: the person panel is hidden, and the down button appears only when
     * there are rows. Any other key means expanded: with rows, the panel and up button show;
     * without rows, all three are hidden.
     */
    public void initEntryFold(String key, String entryName, IFormView view) {
        DynamicObjectCollection mpSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        if ("0".equals(key)) {
            view.setVisible(false, "perenrtyflex");
            if (ObjectUtils.isEmpty(mpSubEntry)) {
                view.setVisible(false, "btn_up");
                view.setVisible(false, "btn_down");
            } else {
                view.setVisible(false, "btn_up");
                view.setVisible(true, "btn_down");
            }
        } else {
            if (ObjectUtils.isEmpty(mpSubEntry)) {
                view.setVisible(false, "btn_up");
                view.setVisible(false, "btn_down");
                view.setVisible(false, "perenrtyflex");
            } else {
                view.setVisible(true, "btn_up");
                view.setVisible(false, "btn_down");
                view.setVisible(true, "perenrtyflex");
            }
        }
    }

    /**
     * Adds removal rows for the chosen employees. For each employee it takes the sorted relations,
     * keeps those the HRPI check returns, drops those already in the entry, and keeps only allowed
     * position types. Employees with no relations or none passing the check are skipped. If
     * existing plus new distinct persons exceed 100, a tip is shown and nothing is added.
     */
    @ExcludeGeneratedReport
    public void initRemPersonEntryWhenChoosed(IFormView view, ListSelectedRowCollection returnData, String entryKey, String empposrelKey) {
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        List<Map<String, Object>> allEmpposrelList = new ArrayList<>(10);
        List<Long> allExistIds = new ArrayList<>(10);
        List<Long> allPosTypes = new ArrayList<>(10);
        for (ListSelectedRow entry : returnData) {
            List<Map<String, Object>> listEmpposorgrels = PersonDomainService.getListEmpposorgrels((Long) entry.getPrimaryKeyValue());
            listEmpposorgrels = ServiceFactory.getService(AppRemRegFormService.class).empSorted(listEmpposorgrels);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                continue;
            }
            List<Long> posTypeIdList = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                Long posTypeId = (Long) listEmpposorgrel.get("postype_id");
                posTypeIdList.add(posTypeId);
            }
            // 过滤出接口检查通过的empposrel.ID
            List<Long> empposrelIds = listEmpposorgrels.stream().map(rel -> (Long) rel.get("id")).collect(Collectors.toList());
            DynamicObject[] appRemRels = AppRemHRPIService.getAppRemRelByEmpposrelIds(empposrelIds);
            List<Long> existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("empposrel.id")).collect(Collectors.toList());
            // Position types are fetched before the pass check but collected only for employees
            // that pass, together with their passing ids.
            List<Long> posTypes = PersonDomainService.getPosType(posTypeIdList);
            if (CollectionUtils.isEmpty(existIds)) {
                continue;
            }
            allExistIds.addAll(existIds);
            allPosTypes.addAll(posTypes);
            // 过滤掉entryCardKey中已经存在的EmpposrelId
            DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
            List<Long> entryEmpposrelIds = motionrEntry.stream().map(rel -> rel.getLong(empposrelKey + ".id")).collect(Collectors.toList());
            List<Map<String, Object>> empposrelList = listEmpposorgrels.stream()
                    .filter(rel -> existIds.contains(rel.get("id")))
                    .filter(rel -> !entryEmpposrelIds.contains(rel.get("id")))
                    .filter(rel -> posTypes.contains(rel.get("postype_id"))).collect(Collectors.toList());
            allEmpposrelList.addAll(empposrelList);
        }
        if (CollectionUtils.isEmpty(allEmpposrelList)) {
            return;
        }
        Set<Long> appRemPerIdSet = getAppRemPerIdSet(view, entryKey, empposrelKey);
        Set<Long> empposrelListPerIdSet = getEmpposrelListPerIdSet(allEmpposrelList);
        Set<Long> allPerSet = addAllSets(appRemPerIdSet, empposrelListPerIdSet);
        // Example: 98 persons already in the entry plus 3 new distinct persons gives 101, so the
        // whole selection is refused.
        if (allPerSet.size() > PERSON_SUM_LIMIT)
        {
            view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                            "sihc-soecadm-business", new Object[]{}), PERSON_SUM_LIMIT));
            return;
        }
        batchAddEntryRows(view, entryKey, empposrelKey, allEmpposrelList);
        // Only additions to the plan entry are mirrored into the meeting entry.
        if ("motionrentry".equals(entryKey)) {
            // 动议人选中收集 允许接口, 在动议会议选中也需要做
            this.initMeetREntryEntity(view, allEmpposrelList, allExistIds, allPosTypes);
        }
    }

    /**
     * Mirrors plan additions into the meeting removal entry. It applies the same three filters,
     * now against the meeting entry's relations, so relations already there are skipped. No person
     * cap is checked here.
     */
    @ExcludeGeneratedReport
    private void initMeetREntryEntity(IFormView view, List<Map<String, Object>> listEmpposorgrels, List<Long> existIds, List<Long> posTypes) {
        if (existIds.isEmpty()) {
            return;
        }
        // 以上判断过滤需要重走一遍
        DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
        List<Long> entryEmpposrelIds = motionrEntry.stream().map(rel -> rel.getLong("mempposrel.id")).collect(Collectors.toList());
        List<Map<String, Object>> empposrelList = listEmpposorgrels.stream()
                .filter(rel -> existIds.contains(rel.get("id")))
                .filter(rel -> !entryEmpposrelIds.contains(rel.get("id")))
                .filter(rel -> posTypes.contains(rel.get("postype_id"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(empposrelList)) {
            return;
        }
        batchAddEntryRows(view, "mmotionrentry", "mempposrel", empposrelList);
    }

    /**
     * Appends one row per relation after the existing rows. For example, 3 existing rows and 2 new
     * give values at indexes 3 and 4. Appoint types and reason groups for "2" are queried once.
     * Each is set as a default only when exactly one exists.
     */
    @ExcludeGeneratedReport
    public void batchAddEntryRows(IFormView view, String entryKey, String empposrelKey, List<Map<String, Object>> empposrelList) {
        DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        int motionrEntryIndex = motionrEntry.size();
        view.getModel().batchCreateNewEntryRow(entryKey, empposrelList.size());
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        String appointTypeKey = "motionrentry".equals(entryKey) ? "rappointtype" : "mrappointtype";
        String apptReasonGroupKey = "motionrentry".equals(entryKey) ? "rapptreasongroup" : "mrapptreasongroup";
        for (int index = 0; index < empposrelList.size(); index++) {
            Map<String, Object> empposrel = empposrelList.get(index);
            view.getModel().setValue(empposrelKey, empposrel.get("id"), (motionrEntryIndex + index));
            if (ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue(appointTypeKey, appointType[0].get("id"), (motionrEntryIndex + index));
            }
            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue(apptReasonGroupKey, apptReasonGroup[0].get("id"), (motionrEntryIndex + index));
            }
        }
    }

    /**
     * Empties the persons of every meeting card listed in the cache, sets the collapsed layout,
     * refreshes the grid and pushes each child page to the client.
     */
    public void clearMeetEntryPersons(IFormView view) {
        String meetChildViewCacheStr = view.getPageCache().get("cache_meet_child_view");
        if (HRStringUtils.isEmpty(meetChildViewCacheStr)) {
            return;
        }
        Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(meetChildViewCacheStr, Map.class);
        if (MapUtils.isEmpty(cacheMMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
            String childPageId = entry.getKey();
            IFormView childView = view.getView(childPageId);
            if (childView.getModel().getEntryEntity("mmeetpsubentry") != null) {
                childView.getModel().deleteEntryData("mmeetpsubentry");
                this.initEntryFold("0", "mmeetpsubentry", childView);
                childView.updateView("mmeetpsubentry");
                view.sendFormAction(childView);
            }
        }
    }

    /**
     * For each plan card that has persons, finds the paired meeting card through getMPageId. It
     * appends one meeting row per plan person with the same person and then shows the meeting grid
     * expanded. Existing meeting rows are not removed here.
     */
    @ExcludeGeneratedReport
    public void addMeetEntryPersonsFromMotionAddedPersons(IFormView view) {
        String childViewCache = view.getPageCache().get("cache_child_view");
        if (HRStringUtils.isEmpty(childViewCache)) {
            return;
        }
        Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewCache, Map.class);
        if (MapUtils.isEmpty(cacheMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
            String childPageId = entry.getKey();
            IFormView childView = view.getView(childPageId);
            // 配置动议人选
            DynamicObjectCollection entryEntity = childView.getModel().getEntryEntity("mpsubentry");
            if (!CollectionUtils.isEmpty(entryEntity)){
                // 配置中人选
                String pageIdM = getMPageId(view.getPageCache(), "cache_meet_child_view", entry.getValue());
                IFormView meetView = view.getView(pageIdM);
                //批量新增会议人选分录
                TableValueSetter tableValueSetterM = new TableValueSetter();
                tableValueSetterM.addField("mappremperson");
                entryEntity.forEach(personEntity -> {
                    tableValueSetterM.addRow(new Object[]{
                            personEntity.getLong("appremperson.id")
                    });
                });
                AbstractFormDataModel meetModel = (AbstractFormDataModel)meetView.getModel();
                meetModel.beginInit();
                meetModel.batchCreateNewEntryRow("mmeetpsubentry", tableValueSetterM);
                meetModel.endInit();
                this.initEntryFold("1", "mmeetpsubentry", meetView);
                meetView.updateView("mmeetpsubentry");
                view.sendFormAction(meetView);
            }
        }
    }

    /**
     * 按所选人员批量校验证书
     */
    public boolean verifyCertByChooseData(IFormView view, ListSelectedRowCollection returnData, String optName, String bizObjId) {
        // An empty selection passes. Otherwise the selected primary keys are checked as employee
        // ids under the "soecadm" app. A failed result shows an error and returns false. A
        // successful result other than NORMAL only shows a tip and still returns true, as does a
        // null result.
        if (CollectionUtils.isEmpty(returnData)) {
            return true;
        }
        List<Long> employeeIds = returnData.stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        CertResDTO<String> certResDTO = verifyCertByEmployee(appId, bizObjId, employeeIds, optName);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            view.showErrorNotification(certResDTO.getMessage());
            return false;
        }
        if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            view.showTipNotification(certResDTO.getMessage());
        }
        return true;
    }

    /**
     * Returns null when there are no employee ids or none has an effective cadre record. Otherwise
     * the cadres' person ids go through convertPersonId, and the values of that map are passed to
     * the certificate check.
     */
    public CertResDTO<String> verifyCertByEmployee(String bizAppID, String bizObjID, List<Long> employeeIds, String optName) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return null;
        }
        DynamicObject[] employeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIds);
        if (ArrayUtils.isEmpty(employeeIdsEffect)) {
            return null;
        }
        List<Long> personIds = Arrays.stream(employeeIdsEffect).map(entry -> entry.getLong("person.id")).collect(Collectors.toList());
        Map<Long, Long> pidMap = SihcIHRPIPersonService.convertPersonId(personIds);
        CertResDTO<String> certResDTO = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class).verifyCertByPid(bizAppID, bizObjID, Lists.newArrayList(pidMap.values()), optName);
        LOG.info("MotionPreService verifyCertByPid certResDTO:{}", certResDTO == null ? "" : certResDTO.toString());
        return certResDTO;
    }

    public void openBatchFillPage(IFormView view, BeforeDoOperationEventArgs args, String openKey) {
        // The grid is looked up through OP_ENTRY_MAP. With nothing selected, the operation is
        // cancelled after a tip and no form opens.
        EntryGrid entryGrid = view.getControl(OP_ENTRY_MAP.get(openKey));
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MotionPreFormPlugin_6",
                    "sihc-soecadm-formplugin", new Object[]{}));
            args.setCancel(true);
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(BATCHFILL_FORMID_MAP.get(openKey));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // "op_key" tells the modal fill form which operation, and so which grid, it serves.
        formShowParameter.setCustomParam("op_key", openKey);
        view.showForm(formShowParameter);
    }

    /**
     * Merges per-employee process data into the Base64-serialized map under cacheFlag; an employee
     * already cached is overwritten by the new value. Empty input leaves the cache unchanged.
     */
    public void saveProcessWithPageCache(IFormView view, String cacheFlag, Map<Long, Object> orgProcessWithEmployees) {
        if (HRMapUtils.isEmpty(orgProcessWithEmployees)) {
            return;
        }
        String processCache = view.getPageCache().get(cacheFlag);
        Map<Long, Object> processMap;
        if (HRStringUtils.isEmpty(processCache)) {
            processMap = new HashMap<>(16);
        } else {
            processMap = (Map<Long, Object>) SerializationUtils.deSerializeFromBase64(processCache);
        }
        processMap.putAll(orgProcessWithEmployees);
        view.getPageCache().put(cacheFlag, SerializationUtils.serializeToBase64(processMap));
    }

    public String getProcessByPageCaheOrQuery(IFormView view, String cacheFlag, Long employeeId, String billKey) {
        String processCache = view.getPageCache().get(cacheFlag);
        String detailByOriginData;
        // With no cached data and a bill id, the stored process data for this bill and employee is
        // queried. Otherwise the detail is built from the list cached for that employee id.
        if (HRStringUtils.isEmpty(processCache) && view.getModel().getValue("id") != null) {
            LOG.info("getProcessByPageCaheOrQuery processCache is not empty and id is not null");
            DynamicObject[] orgProcessData = ORGPROCESS_DOMAIN_SERVICE.getOrgProcessData(billKey, (Long) view.getModel().getValue("id"), employeeId);
            detailByOriginData = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDetail(orgProcessData);
        } else {
            Map<Long, Object> processMap = (Map<Long, Object>) SerializationUtils.deSerializeFromBase64(processCache);
            LOG.info("getProcessByPageCaheOrQuery processCache:{}", processCache);
            List<Map<String,Object>> orgProcessList = (List<Map<String,Object>>) processMap.get(employeeId);
            detailByOriginData = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDetailByOriginData(orgProcessList);
        }
        return detailByOriginData;
    }

    /**
     * 根据分录中是否存在勾选组织流程的行，设置hideprocessop
     */
    public void checkAndSetVisibleWithProcess(IFormView view, String entryEntry, String fieldIsprocess, boolean fromInit) {
        // Only runs in a page opened inside a parent form.
        if (view.getParentView() == null) {
            return;
        }
        DynamicObjectCollection rCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryEntry);
        // On init of a saved bill, rule "1" clears the flag on every row first. A parent without
        // an id returns before hideprocessop is set.
        if (fromInit)
        {
            Long billId = (Long)view.getParentView().getModel().getValue("id");
            if (billId == null || billId.longValue() == 0L) {
                return;
            }
            String orgProcessRule = APPCONFIG_SERVICE.getOrgProcessRule();
            if ("1".equals(orgProcessRule)) {
                rCollection.forEach(entry -> entry.set(fieldIsprocess, false));
            }
        }
        boolean existPro;
        if (CollectionUtils.isEmpty(rCollection))
         {
            existPro = false;
        } else {
            // hideprocessop becomes true when any row is flagged, and false for an empty entry.
            existPro = rCollection.stream().anyMatch(entry -> Boolean.TRUE.equals(entry.getBoolean(fieldIsprocess)));
        }
        view.getModel().setValue("hideprocessop", Boolean.valueOf(existPro));
    }

    /**
     * 保存或提交前先将组织流程勾选全部置为否，规则为2时按员工的组织流程重新勾选
     */
    public void setProcessStatusBeforeSaveOrSubmit(DynamicObject dataEntity, String billKey) {
        // All flags are cleared first; only rule "2" sets some back. The setting happens for
        // employees whose process data converts to a non-empty DTO list. For the motion bill,
        // employees come from plan and meeting cards. For the recommendation bill, employees come
        // from meeting-record cards but flags are set on all three card types.
        String orgProcessRule = APPCONFIG_SERVICE.getOrgProcessRule();
        setAllIsProcessFalse(dataEntity, billKey);
        if ("2".equals(orgProcessRule)) {
            if ("soecadm_motionpre".equals(billKey)) {
                Set<Long> allEmployeeIds = new HashSet<>(16);
                Set<Long> pjEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                Set<Long> pjMEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                allEmployeeIds.addAll(pjEmployeeIds);
                allEmployeeIds.addAll(pjMEmployeeIds);
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    if (HRMapUtils.isEmpty(orgProcessWithEmployees)) {
                        return;
                    }
                    orgProcessWithEmployees.keySet().forEach(key -> {
                        List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(key));
                        if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                            setFieldIdProcess(dataEntity, key, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                            setFieldIdProcess(dataEntity, key, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                        }
                    });
                }
            } else if ("soecadm_demrecpre".equals(billKey)) {
                Set<Long> allEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    if (HRMapUtils.isEmpty(orgProcessWithEmployees)) {
                        return;
                    }
                    orgProcessWithEmployees.keySet().forEach(key -> {
                        List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(key));
                        if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                            setFieldIdProcess(dataEntity, key, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
                            setFieldIdProcess(dataEntity, key, "soecadm_talkrecpjcard", "trecsubentry", "tappremperson", "tisprocess");
                            setFieldIdProcess(dataEntity, key, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
                        }
                    });
                }
            }
        }
    }

    /**
     * 发起校验前将所有组织流程勾选信息都置为否（false）
     *
     */
    private void setAllIsProcessFalse(DynamicObject dataEntity, String billKey) {
        // Bill keys other than the two handled here leave every flag unchanged.
        if ("soecadm_motionpre".equals(billKey)) {
            setAllProcessIsFalse(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
        } else if ("soecadm_demrecpre".equals(billKey)) {
            setAllProcessIsFalse(dataEntity, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_talkrecpjcard", "trecsubentry", "tappremperson", "tisprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
        }
    }

    /**
     * 保存或提交后，规则为2时查询员工的组织流程并持久化
     */
    public void queryAndSaveProcessAfterSaveOrSubmit(DynamicObject dataEntity, String billKey) {
        // Under rule "2", process data is queried for the bill's employees and saved against its
        // id. For the recommendation bill, employees come from the result cards only.
        String orgProcessRule = APPCONFIG_SERVICE.getOrgProcessRule();
        if ("2".equals(orgProcessRule)) {
            if ("soecadm_motionpre".equals(billKey)) {
                Set<Long> allEmployeeIds = new HashSet<>(16);
                Set<Long> pjEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                Set<Long> pjMEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                allEmployeeIds.addAll(pjEmployeeIds);
                allEmployeeIds.addAll(pjMEmployeeIds);
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    setAndSaveProcessData(orgProcessWithEmployees, dataEntity, billKey);
                }
            } else if ("soecadm_demrecpre".equals(billKey)) {
                Set<Long> allEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    setAndSaveProcessData(orgProcessWithEmployees, dataEntity, billKey);
                }
            }
        }
    }

    /**
     *动议预备单中人员employeeId获取
     *
     */
    private Set<Long> getAllEmployeeIds(DynamicObject dynamicObject, String entryName, String subEntryName, String appremPersonName, String processName) {
        // Collects distinct employee ids over all cards' person sub-rows, skipping rows whose
        // employee id is 0.
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        List<DynamicObjectCollection> objectCollections = objectCollection.stream()
                .map(entry -> entry.getDynamicObjectCollection(subEntryName)).collect(Collectors.toList());
        List<List<Long>> employeList = objectCollections.stream().map(entry ->
                 entry.stream().filter(subEntry -> subEntry.getLong(appremPersonName+".employee.id") != 0)
                        .map((subEntry) -> subEntry.getLong(appremPersonName + ".employee.id")).collect(Collectors.toList())).collect(Collectors.toList());
        return employeList.stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     *动议预备单中subEntry里面人员信息将isprocess重置为false
     *
     */
    private void setAllProcessIsFalse(DynamicObject dynamicObject, String entryName, String subEntryName, String appremPersonName, String processName) {
        // Sets the flag to false on every person sub-row of every card in the entry.
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> {
                entry.set(processName, false);
            });
        });
    }

    /**
     *动议预备单中subEntry里面人员信息isprocess设置成true
     *
     */
    private void setFieldIdProcess(DynamicObject dynamicObject, Long employeeId, String entryName, String subEntryName, String appremPersonName, String processName) {
        // Flags every sub-row, across all cards, whose employee matches, so a person on several
        // cards is flagged on each.
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> {
                if (employeeId.equals(entry.getLong(appremPersonName + ".employee.id"))) {
                    entry.set(processName, true);
                }
            });
        });
    }

    /**
     *按员工生成组织流程数据并保存
     *
     */
    private void setAndSaveProcessData(Map<Long, Object> orgProcessWithEmployees,  DynamicObject dynamicObject, String billKey) {
        // For each employee, converts the raw data to DTOs and stamps non-empty lists with the
        // bill key, the bill id and the employee. All lists are then flattened and saved in one
        // call. An empty map saves nothing.
        if (HRMapUtils.isEmpty(orgProcessWithEmployees)) {
            return;
        }
        List<List<OrgProcessDTO>> processList = orgProcessWithEmployees.keySet().stream().map(key -> {
            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(key));
            if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                ORGPROCESS_HANDLEDOMAIN_SERVICE.setOrgProcessDTOs(orgProcessDTOs, billKey, dynamicObject.getLong("id"), key);
            }
            return orgProcessDTOs;
        }).collect(Collectors.toList());
        List<OrgProcessDTO> orgProcesses = processList.stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        ORGPROCESS_DOMAIN_SERVICE.saveOrgProcessDatas(orgProcesses);
    }
}

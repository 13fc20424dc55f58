/*
 * Supports a form for registering appointments and removals: it shows or hides controls and sets
 * which are required, based on the model values persource, appremtype and appremmethod. It opens
 * related pages (flow confirmation, a confirmation page, and preview or edit of the record linked
 * to the registration). It runs an overlap cross-check and a certificate check, sending errors to
 * the view, to an OperationResult, or to both. It also builds position-name strings from entry
 * rows: generatePositionName fills a company → admin org → text map through generatePositionMap,
 * flattens it with generatePositionNameSB, and then lets an extension plugin replace the result.
 * The static service instances are shared by all instances of the class.
 */
package kd.sihc.soecadm.business.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soecadm.business.application.external.PrintTemplateExternalService;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.queryservice.AppointTypeQueryService;
import kd.sihc.soecadm.business.queryservice.ApptReasonGroupQueryService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 任免登记表单服务
 */
public class AppRemRegFormService implements AppRemRegConstants {

    /**
     * Used only by verifyCertByEmployee, to log the certificate-check response.
     */
    private static final Log LOG = LogFactory.getLog(AppRemRegFormService.class);

    /**
     * Static services shared across instances: perAffAppService runs the overlap check in
     * crossValidate, and appRemRecService finds the record linked to a registration id for the
     * preview and edit pages.
     */
    private static final PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
    private static final IAppRemRecApplicationService appRemRecService = new AppRemRecApplicationService();

    /**
     * Used only by setFieldsNull, which calls both with "2" and clears row fields only when more
     * than one option comes back.
     */
    private static final AppointTypeQueryService APPOINT_TYPE_QUERY_SERVICE = ServiceFactory.getService(AppointTypeQueryService.class);
    private static final ApptReasonGroupQueryService APPT_REASON_GROUP_QUERY_SERVICE = ServiceFactory.getService(ApptReasonGroupQueryService.class);


    /**
     * 打开流程确认页面
     *
     * @param view
     * @param openSource
     * @param billId
     * @param closeCallBack
     */
    public void showFlowConfirm(IFormView view, String openSource, long billId, CloseCallBack closeCallBack) {
        // When openSource is "billDetail", the confirm form is embedded in the container
        // appremflowflex of the current view. Any other value, including null, opens a different
        // form id as a modal. Both forms receive openSource and the bill id, and the caller's
        // callback fires when the form closes.
        FormShowParameter formShowParameter = new FormShowParameter();
        if ("billDetail".equals(openSource)) {
            formShowParameter.setFormId("soecadm_flowconfirm_bill");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("appremflowflex");
        } else {
            formShowParameter.setFormId("soecadm_flowconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        formShowParameter.setCustomParam("openSource", openSource);
        formShowParameter.setCustomParam("appremregid", billId);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    /**
     * 功能描述:以模态方式打开确认页面
     */
    public void showConfirmTraPage(IFormView view, Long appRemRegId, IFormPlugin iFormPlugin) {
        // The close callback uses the form id as its action id, so the plugin's closed handler can
        // tell this page apart from other callbacks.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("soecadm_confirmtra");
        showParameter.setCustomParam("id", appRemRegId);
        showParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, "soecadm_confirmtra"));
        view.showForm(showParameter);
    }

    /**
     *  根据人员来源对界面控件进行可见及必录处理
     * @param view
     */
    public void accRemTypeSetVisMust(IFormView view) {
        // Only "0" and "1" reveal source-specific fields. Null or any other value falls into the
        // last branch, which hides them all and makes nothing required.
        String perSource = (String) view.getModel().getValue("persource");
        // 员工
        if ("0".equals(perSource)) {
            // 设置外来人员面板 不可见
            view.setVisible(false, "outperpanelap", "attachmentpanelap");
            // This branch does not show currentinfoflex or changepositionflex again. After
            // switching here from another source, they stay hidden unless other code shows them;
            // accAppRemTypeSetVisMust shows currentinfoflex for appremtype "1".
            view.setVisible(true, "appremtype", "employee", "pernumber");

            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(true);
            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(false);

            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(false);
        } else if (HRStringUtils.equals(perSource, "1")) {
            // 设置外来人员面板 可见
            view.setVisible(true, "outperpanelap", "attachmentpanelap");
            // For this source the employee-related fields and panels are hidden, and the telephone
            // becomes required together with outpername.
            view.setVisible(false, "appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex");

            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(false);
            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(true);
            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(true);
        } else {
            // 其他人员来源：隐藏相关面板并取消必录
            view.setVisible(false, "outperpanelap", "attachmentpanelap");
            // Fallback for a null or unknown source: the same controls are hidden and all three
            // fields become optional, so stale required flags cannot block saving.
            view.setVisible(false, "appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex");

            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(false);
            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(false);

            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(false);
        }
    }

    /**
     *  根据申请类别及任免方式对界面控件进行可见性以及必录性处理
     * @param view
     */
    public void accAppRemTypeSetVisMust(IFormView view) {

        // A null type shows only the empty-state prompt and returns before any required flag is
        // touched, so flags from an earlier call remain in force.
        if (view.getModel().getValue("appremtype") == null) {
            view.setVisible(false, "currentinfoflex", "propositionflex", "prodismissalflex");
            view.setVisible(true, "emptypromptflex");
            return;
        }

        String appRemType = (String) view.getModel().getValue("appremtype");
        // The controls are fetched once and reused by every branch. The casts assume the form
        // defines controls of these exact types.
        EntryGrid grid = ((EntryGrid) view.getControl("rentryentity"));
        ComboEdit aPostPattern = (ComboEdit) view.getControl("apostpattern");
        BasedataEdit aPostType = (BasedataEdit) view.getControl("apostype");
        BasedataEdit aPointType = (BasedataEdit) view.getControl("aappointtype");
        ComboEdit appremMethodControl = (ComboEdit) view.getControl("appremmethod");
        if ("0".equals(appRemType)) {
            // 任免界面处理逻辑
            // 1.免职与拟任面板可见，现职信息不可见
            view.setVisible(true, "prodismissalflex", "propositionflex");
            view.setVisible(false, "currentinfoflex");
            // 2.是否免原职必填
            grid.setMustInput("isremjob", true);
            // 3.岗位模式 岗序 任免类型 必填
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);
            // 4.任免方式必填
            appremMethodControl.setMustInput(true);
        } else if ("1".equals(appRemType)) {
            // 任职界面处理逻辑
            // 1.拟任面板可见，免职面板不可见
            view.setVisible(true, "propositionflex");
            view.setVisible(false, "prodismissalflex");

            // 2.现职信息可见的时候判断人员类别
            String perSource = (String) view.getModel().getValue("persource");
            // 只有员工才显示现职信息
            if ("0".equals(perSource)) {
                // currentinfoflex is only ever shown here, never hidden. For a non-employee source
                // it keeps whatever visibility it already had, and accRemTypeSetVisMust hides it
                // for source "1" and for unknown sources.
                view.setVisible(true, "currentinfoflex");
            }
            // 3.是否免原职非必填
            grid.setMustInput("isremjob", false);
            // 4.岗位模式 岗序 任免类型 必填
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);

            // 5.任免方式必填
            appremMethodControl.setMustInput(true);
        } else if ("2".equals(appRemType)) {
            // 免职界面处理逻辑
            // 1.免职面板可见，现职信息与拟任面板不可见
            view.setVisible(true, "prodismissalflex");
            view.setVisible(false, "currentinfoflex", "propositionflex");
            // 2.是否免原职必填
            grid.setMustInput("isremjob",true);
            // 3.岗位模式 岗序 任免类型 不必填
            aPostPattern.setMustInput(false);
            aPostType.setMustInput(false);
            aPointType.setMustInput(false);
            // 4.任免方式不必填
            appremMethodControl.setMustInput(false);
        }  else {
            // An unknown type hides the three panels but leaves the required flags as earlier
            // calls set them.
            view.setVisible(false, "currentinfoflex", "propositionflex", "prodismissalflex");
        }

        // This second step runs for every non-null appremtype, including "2" and unknown values.
        // Method "0" requires only the cadre category; method "1" requires all four fields. A null
        // or other method leaves the four flags unchanged.
        String appremMethod = (String) view.getModel().getValue("appremmethod");
        BasedataEdit aCompany = (BasedataEdit) view.getControl("acompany");
        BasedataEdit aOrg = (BasedataEdit) view.getControl("aorg");
        BasedataEdit aCadreCategory = (BasedataEdit) view.getControl("acadrecategory");
        ComboEdit isMainPost = (ComboEdit) view.getControl("isamainpost");

        if (HRStringUtils.equals(appremMethod, "0")) {
            aCadreCategory.setMustInput(true);

            aCompany.setMustInput(false);
            aOrg.setMustInput(false);
            isMainPost.setMustInput(false);

        } else if (HRStringUtils.equals(appremMethod, "1")) {
            aCadreCategory.setMustInput(true);
            aCompany.setMustInput(true);
            aOrg.setMustInput(true);
            isMainPost.setMustInput(true);
        }
    }

    /**
     *  设置 "是否干部人事系统人员" 字段可见以及必录性
     * @param view
     */
    public void setIsAcrMustInput(IFormView view) {

        // The control is fetched before the early return, so it must exist even when nothing is
        // changed.
        ComboEdit isAcrBaseData = (ComboEdit) view.getControl("isacrpersonnel");

        // The method returns only when both values are null. If just one is null, the else branch
        // runs. For example, persource "0" with appremtype null fails the "1".equals test, so the
        // field is hidden and made optional.
        if (view.getModel().getValue("appremtype") == null && view.getModel().getValue("persource") == null) {
            return;
        }

        String perSource = (String) view.getModel().getValue("persource");
        String appRemType = (String) view.getModel().getValue("appremtype");

        // 如果人员来源是员工 并且申请类别为任职则设置 "是否干部人事系统人员" 字段可见性以及必录性
        if ("0".equals(perSource) && "1".equals(appRemType)) {
            view.setVisible(true, "isacrpersonnel");
            isAcrBaseData.setMustInput(true);
        } else {
            view.setVisible(false, "isacrpersonnel");
            isAcrBaseData.setMustInput(false);
        }
    }

    /**
     *  带有 showFormBy 参数进入时，隐藏保存按钮并限制申请类别选项
     * @param view
     */
    public void isRecEnter(IFormView view) {

        // Only whether showFormBy is present matters; its value is never inspected.
        String showFormBy = (String) view.getFormShowParameter().getCustomParam("showFormBy");
        // 申请类别只保留 任免和任职
        List<ComboItem> comboItems = new ArrayList<>(3);

        // The two replacement items are built on every call, but they are used only when
        // showFormBy is present.
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("任免", "AppRemRegFormService_1", "sihc-soecadm-business")));
        comboItem.setValue("0");
        comboItems.add(comboItem);

        ComboItem comboItemOne = new ComboItem();
        comboItemOne.setCaption(new LocaleString(ResManager.loadKDString("任职", "AppRemRegFormService_2", "sihc-soecadm-business")));
        comboItemOne.setValue("1");
        comboItems.add(comboItemOne);

        // When the parameter is present, the save button is hidden and the appremtype combo is
        // reduced to the values "0" and "1". Any other value, such as "2", can then no longer be
        // chosen.
        if (showFormBy != null) {
            view.setVisible(false, "bar_save");
            ComboEdit comboEdit = (ComboEdit) view.getControl("appremtype");
            comboEdit.setComboItems(comboItems);
        }

    }

    /**
     * 从页面进入交叉校验
     * @param view 页面操作视口
     * @param perDynObj    人员关联的员工对象
     * @param personId  人员Id
     * @param cmpEmpId  人员管理范围
     * @param depEmpId  任职经历
     * @return true代表存在不允许的重叠关系
     */
    public boolean crossValidate(IFormView view, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        // Passes a null OperationResult, so a failure is reported only as a view notification.
        return this.crossValidate(view, null, perDynObj, personId, cmpEmpId, depEmpId);
    }

    /**
     * 从单据操作进入交叉校验
     * @param operationResult   单据操作结果
     * @param perDynObj    人员关联的员工对象
     * @param personId  人员Id
     * @param cmpEmpId  人员管理范围
     * @param depEmpId  任职经历
     * @return true代表存在不允许的重叠关系
     */
    public boolean crossValidate(OperationResult operationResult, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        // Passes a null view, so a failure is recorded only in the operation result.
        return crossValidate(null, operationResult, perDynObj, personId, cmpEmpId, depEmpId);
    }

    /**
     * 交叉校验
     * @param view 页面操作视口
     * @param operationResult   界面操作结果
     * @param perDynObj    人员关联的员工对象
     * @param personId  人员Id
     * @param cmpEmpId  人员管理范围
     * @param depEmpId  任职经历
     * @return true代表存在不允许的重叠关系
     */
    public boolean crossValidate(IFormView view, OperationResult operationResult, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        // Sends a single-element request. Because of that, only the first response entry is read
        // below.
        List<CrossValidateParamDto> crossValidateParams = new ArrayList<>();
        CrossValidateParamDto crossValidateParamDto = new CrossValidateParamDto();
        crossValidateParamDto.setPersonId(String.valueOf(personId));
        // perDynObj must be non-null and must carry a person reference, or this line throws a
        // NullPointerException. A null personId becomes the text "null" through String.valueOf. In
        // contrast, a null cmpEmpId or depEmpId is sent as "0".
        crossValidateParamDto.setPersonName(perDynObj.getDynamicObject("person").getString("name"));
        crossValidateParamDto.setEmployeeId(String.valueOf(perDynObj.getLong("id")));
        crossValidateParamDto.setManagingScopeId(cmpEmpId != null ? String.valueOf(cmpEmpId) : "0");
        crossValidateParamDto.setDepEmpId(depEmpId != null ? String.valueOf(depEmpId) : "0");
        crossValidateParamDto.setBillType(ResManager.loadKDString("任免登记", "AppRemRegFormService_3", "sihc-soecadm-business"));

        crossValidateParams.add(crossValidateParamDto);

        List<CrossValidateResDto> crossValidateResDto = perAffAppService.personOverlapCheck(crossValidateParams);

        // An empty response means no overlap was found, and the method returns false.
        if (!crossValidateResDto.isEmpty()) {
            List<CrossValidateMsg> valMsg = crossValidateResDto.get(0).getMsgs();
                // Only messages of type "error" block: the first one is reported and the loop
                // stops. Messages of any other type are ignored and do not change the return
                // value.
                for (CrossValidateMsg crossValidateMsg : valMsg) {
                    if ("error".equals(crossValidateMsg.getMsgType())) {
                        setErrorMessage(view, operationResult, crossValidateMsg.getMsgInfo());
                        return true;
                    }
                }
            }
        return false;

    }

    /**
     * If both targets are null, the message is dropped, although crossValidate still returns true.
     */
    private static void setErrorMessage(IFormView view, OperationResult operationResult, String errorMessage) {

        if (view != null) {
            view.showErrorNotification(errorMessage);
        }

        if (operationResult != null){
            setFalilInfo(operationResult, errorMessage);
        }
    }

    /**
     * Marks the result as failed and replaces its whole error list with this single entry, so
     * errors already in the result are overwritten, not appended to.
     */
    private static void setFalilInfo(OperationResult operationResult, String errorMessage) {
        operationResult.setSuccess(false);
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setMessage(errorMessage);
        List<OperateErrorInfo> infos = Lists.newArrayListWithCapacity(16);
        infos.add(operateErrorInfo);
        operationResult.setAllErrorInfo(infos);

    }

    /**
     *  生成 新任职务名称
     * @param dataEntity
     * @return java.lang.String
     */
    public String generateAPositionName(DynamicObject dataEntity) {

        // For each aentryentity row, appends the company and org names only when both are present.
        // It then appends the job, standard position or position name selected by the header's
        // apostpattern, and then ";". Example: a JOB-pattern row with company "A", org "B" and job
        // "C", followed by a row with no company and job "D", gives "ABC;D;". The trailing
        // semicolon is kept.
        StringBuilder aPositionNameStr = new StringBuilder();

        for (DynamicObject positionEntry : dataEntity.getDynamicObjectCollection("aentryentity")) {
            String postPattern = dataEntity.getString("apostpattern");

            String company = positionEntry.getString("acompany.name");
            String adminOrg = positionEntry.getString("aorg.name");
            if (StringUtils.isNotEmpty(company) && StringUtils.isNotEmpty(adminOrg)) {
                aPositionNameStr.append(company).append(adminOrg);
            }
            DynamicObject job = positionEntry.getDynamicObject("ajob");
            DynamicObject stdPosition = positionEntry.getDynamicObject("astposition");
            DynamicObject position = positionEntry.getDynamicObject("aposition");

            // An empty pattern returns null as soon as the first row is reached, discarding any
            // text. With no rows the loop never runs, and the result is the empty string.
            if (HRStringUtils.isEmpty(postPattern)) {
                return null;
            } else if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
                aPositionNameStr.append(job.getString("name"));
            } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
                aPositionNameStr.append(stdPosition.getString("name"));
            } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
                aPositionNameStr.append(position.getString("name"));
            }
            aPositionNameStr.append(";");
        }
        return aPositionNameStr.toString();
    }

    /**
     * 根据分录生成任职务名称
     * @param dataEntity
     * @param entityKey
     * @return java.lang.String
     */
    public String generatePositionName(DynamicObject dataEntity, String entityKey) {

        // The nested map is a HashMap, so companies and orgs come out in hash order, not in row
        // order.
        StringBuilder positionNameStr = new StringBuilder();
        Map<String, Map<String, String>> positionMap = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject positionEntry : dataEntity.getDynamicObjectCollection(entityKey)) {
            generatePositionMap(positionMap, positionEntry, entityKey, dataEntity);
        }
        // 多条组织数据生成字符串，不同任职公司用逗号分隔,不同行政组织用顿号分隔
        this.generatePositionNameSB(positionMap, positionNameStr);

        // Removes the "，" that generatePositionNameSB appends after the last company. If there are
        // no rows, the result is empty.
        String result = HRStringUtils.substringBeforeLast(positionNameStr.toString(), "，");

        //扩展插件，可替换生成的职务名称
        PluginProxy<IGeneratePersonNameService> pluginProxy = PluginProxy.create(IGeneratePersonNameService.class,"kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService#generateAppRemPositionName");
        List<String> strings = pluginProxy.callReplaceIfPresent(extension ->{
            IGeneratePersonNameService plugin = extension;
            if (plugin != null) {
                return plugin.generateAppRemPositionName(dataEntity,entityKey);
            }
            return null;
        });
        if(HRCollUtil.isNotEmpty(strings) && strings.get(0) != null){
            return strings.get(0);
        }
        //扩展插件结束
        return result;
    }

    /**
     *  切换申请类别时重置原任职务分录及新任职务相关字段
     * @param view
     */
    public void setFieldsNull(IFormView view) {
        // ①原任职务分录：是否免原职字段 设为 "1"
        DynamicObjectCollection rEntryEntityCollection = view.getModel().getEntryEntity("rentryentity");
        // Both lookups run once, before the loop, with the fixed argument "2". Their lengths
        // decide whether each row's selection is cleared.
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        for (DynamicObject rEntryEntity : rEntryEntityCollection) {
            // Every original-position row is set to "1". When zero or one option comes back, the
            // existing type and reason-group values are left as they are.
            rEntryEntity.set("isremjob", "1");
            // 有多个可选任免类型时清空
            if (ArrayUtils.isNotEmpty(appointType) && appointType.length > 1) {
                rEntryEntity.set("rappointtype", null);
            }
            // 有多个可选任免类时清空
            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length > 1) {
                rEntryEntity.set("rapptreasongroup", null);
            }


        }
        // ②新任岗位模式 默认为空
        view.getModel().setValue("apostpattern", null);

        // ③任免方式 默认为空
        view.getModel().setValue("appremmethod", null);

        // ④清空新任职务分录
        view.getModel().deleteEntryData("aentryentity");

        // The rows were changed through DynamicObject.set, not through the model's setValue, so
        // the grid is refreshed explicitly to show the new values.
        view.updateView("rentryentity");
    }

    /**
     * 预览纪实表
     * @param view
     */
    public void showAppRemRecPreView(IFormView view) {
        // The default template is fetched before the record is looked up, and is only used if it
        // is non-empty.
        Map<String, Object> defaultPrintTemplate = PrintTemplateExternalService.defaultPrintTemplate("soecadm_appremrec");
        // The appremregid custom parameter must be a Long, or this cast fails. When no linked
        // record exists, the method returns silently without opening anything.
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter("appremregid", "=",appRemRegId));

        if (null == appRemRecDy) {
            return;
        }

        // 加载完整的纪实表数据
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_appremrec");
        // The record is loaded in full here because the lookup above fetched only its id, and the
        // operation below runs on the full object.
        DynamicObject appRemRecDyAll = helper.loadSingle(appRemRecDy.getLong("id"));

        // 预览前先对纪实表执行 donothing 操作，失败则展示操作结果
        OperationResult viewResult = OperationServiceHelper.executeOperate("donothing",
                "soecadm_appremrec", new DynamicObject[]{ appRemRecDyAll }, OperateOption.create());
        // If the operation fails, its result is shown and the preview is not opened.
        if (!viewResult.isSuccess()){
            view.showOperationResult(viewResult);
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_appremrec_view");
        formShowParameter.setCustomParam("id", appRemRecDy.getLong("id"));
        formShowParameter.setCustomParam("appremregid", appRemRegId);
        //打印模版id
        if(ObjectUtils.isNotEmpty(defaultPrintTemplate)){
            formShowParameter.setCustomParam("printtplid", defaultPrintTemplate.get("metaId"));
        }

        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The caption includes the registrant's name, which getEmployeeName fetches with extra
        // queries on every call.
        formShowParameter.setCaption(String.format(ResManager.loadKDString("预览纪实表-%s", "AppRemRegFormService_4", "sihc-soecadm-business"), getEmployeeName(appRemRegId)));

        // 获取动态表单页面标识
        String pageId = PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec_view", view.getFormShowParameter().getRootPageId());
        formShowParameter.setPageId(pageId);
        view.showForm(formShowParameter);
    }

    /**
     * 查看纪实表，直接跳转到纪实表的编辑页面
     * @param view
     */
    public void showAppRemRecEditView(IFormView view) {
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter("appremregid", "=", appRemRegId));

        if (null == appRemRecDy) {
            return;
        }

        // The id is kept as an Object because both setPkId and the mutex check below take it.
        Object appRemRecId = appRemRecDy.getLong("id");

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soecadm_appremrec");
        baseShowParameter.setPkId(appRemRecId);

        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(String.format(ResManager.loadKDString("修改纪实表-%s","AppRemRegFormService_5", "sihc-soecadm-business"), getEmployeeName(appRemRegId)));
        baseShowParameter.setStatus(OperationStatus.EDIT);

        // If the modify lock cannot be re-entered, the page still opens. It only receives the flag
        // already_open_edit_page.
        boolean enableReentrant = MutexHelper.enableReentrant("soecadm_appremrec", appRemRecId, "modify");

        if (!enableReentrant) {
            baseShowParameter.setCustomParam("already_open_edit_page", true);
        }
        // 获取动态表单页面标识
        String pageId = PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec", view.getFormShowParameter().getRootPageId());
        baseShowParameter.setPageId(pageId);
        view.showForm(baseShowParameter);
    }

    /**
     * 获取姓名
     *
     * @param appRemRegId 单据id
     * @return
     */
    private String getEmployeeName(Long appRemRegId) {
        // Loads only appremper and org for the registration. A missing registration or applicant
        // leads to a NullPointerException in the lines below.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");

        //获取任免申报人
        DynamicObject appRemDyn = serviceHelper.queryOne("appremper,org", appRemRegId);
        Object appremper = appRemDyn.get("appremper");
        DynamicObject appremer = (DynamicObject)appremper;

        String perSource = appremer.getString("type");
        // For applicant type "1", the name is read from the applicant object itself. Any other
        // type resolves person.id through the HRMP service
        // hrpi/IHRPIPersonService/getPersonBaseInfo and reads "name" from the returned map. A
        // missing name becomes the text "null".
        if("1".equals(perSource)){
            //如果类型是外来人员 则直接返回姓名
            return String.valueOf(appremer.get("name"));
        }
        long personId = appremer.getLong("person.id");

        Map<String, Object> personMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getPersonBaseInfo", new Object[] {personId});
        return  String.valueOf(personMap.get("name"));

    }

    /**
     * 按任职公司拼接职务名称字符串
     * @param positionMap
     * @param positionNameSB
     */
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap, StringBuilder positionNameSB) {

        // Example: {"Co1": {"OrgA": "Mgr、Lead、"}} appends "Co1". positionSB becomes
        // "OrgAMgr、Lead、", its last "、" is removed, and then "，" is added, giving
        // "Co1OrgAMgr、Lead，". The caller then strips the final "，".
        positionMap.forEach((company, adminOrgMap) -> {

            // 追加任职公司
            positionNameSB.append(company);
            // 同一任职公司下的多个行政组织及岗位用顿号拼接
            StringBuilder positionSB = new StringBuilder();

            adminOrgMap.forEach((adminorg, position) -> {
                // 追加行政组织及岗位信息，去掉岗位信息结尾的顿号
                positionSB.append(adminorg).append(HRStringUtils.substringBeforeLast(position, "、")).append("、");
            });

            // 去掉结尾的顿号
            positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、"));

            // 不同任职公司之间用逗号分隔
            positionNameSB.append("，");
        });
    }

    /**
     * 生成map对象 为拼接 原任职务名称 和 新任职务名称 字段服务
     * @param positionMap
     * @param positionEntry
     */
    private void generatePositionMap(Map<String, Map<String, String>> positionMap, DynamicObject positionEntry, String entityKey, DynamicObject dataEntity) {

        // The default prefix "r" applies to any entityKey other than aentryentity. The prefix
        // selects which family of fields (company, org, job, position, cadre category) is read
        // from the row.
        String prefix = "r";

        String postPattern;

        if ("aentryentity".equals(entityKey)) {
            prefix = "a";
            // New-position rows share the header's postpattern, while original-position rows carry
            // their own pattern per row.
            postPattern = dataEntity.getString(prefix + "postpattern");
            // 新增记录且 isappjob 为 "0" 的分录不参与拼接
            boolean isAddRecord = dataEntity.getBoolean("isaddrecord");
            // Rows are skipped here only when the record is flagged isaddrecord and the row's
            // isappjob is "0".
            if (isAddRecord && HRStringUtils.equals(positionEntry.getString("isappjob"), "0")) {
                return;
            }
        } else {

            String isRemJob = positionEntry.getString("isremjob");
            // 是否免原职为 "0" 的分录不参与拼接
            if (HRStringUtils.equals(isRemJob, "0")) {
                return;
            }
            postPattern = positionEntry.getString(prefix + "postpattern");

        }
        String company = positionEntry.getString(prefix + "company.name");
        String adminorg = positionEntry.getString(prefix + "org.name");

        // A row missing either its company name or its org name contributes nothing at all.
        if (HRStringUtils.isEmpty(company) || HRStringUtils.isEmpty(adminorg)) {
            return;
        }
        // 获取任职公司 key
        Set<String> companySet = positionMap.keySet();
        // 从positionMap中取出 该任职公司对应的行政组织及岗位信息
        Map<String, String> adminOrgMap = Maps.newHashMapWithExpectedSize(16);
        if (companySet.contains(company)) {
            adminOrgMap = positionMap.get(company);
        }
        // 获取行政组织 key
        Set<String> adminOrgSet = adminOrgMap.keySet();

        // 取出 该任职公司 行政组织对应的已有岗位信息
        StringBuilder positionNameSB = new StringBuilder();
        if (adminOrgSet.contains(adminorg)) {
            // Text already collected for the same company and org is extended rather than
            // replaced. For example, "Head(L1)、" followed by a row with job "Vice" becomes
            // "Head(L1)、Vice、".
            positionNameSB = new StringBuilder(adminOrgMap.get(adminorg));
        }
        DynamicObject job = positionEntry.getDynamicObject(prefix + "job");
        DynamicObject position = positionEntry.getDynamicObject(prefix + "position");
        DynamicObject stdPosition = positionEntry.getDynamicObject(prefix + "stposition");

        // An empty pattern returns before anything is stored, so the row is dropped. When the
        // pattern is set but its matching object is empty, the row still adds its cadre category
        // and "、", for example "(L1)、".
        if (HRStringUtils.isEmpty(postPattern)) {
            return;
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
            positionNameSB.append(job.getString("name"));
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
            positionNameSB.append(stdPosition.getString("name"));
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
            positionNameSB.append(position.getString("name"));
        }

        DynamicObject cadreCategory = positionEntry.getDynamicObject(prefix + "cadrecategory");
        if (cadreCategory != null) {
            String cadreCategoryName = cadreCategory.getString("name");
            positionNameSB.append("(").append(cadreCategoryName).append(")");
        }
        // 将职务名称按顿号拼接起来
        positionNameSB.append("、");
        adminOrgMap.put(adminorg, positionNameSB.toString());

        positionMap.put(company, adminOrgMap);
    }
    /**
     * 根据岗位模式不同对原任职务分录岗位信息的不同展示
     * @param view
     */
    public void  rEntryEntityVisible(IFormView view){
        // 获取原任职务分录
        DynamicObjectCollection iEntryEntity = view.getModel().getEntryEntity("rentryentity");
        // 默认设置岗位信息三个字段不可见
        view.setVisible(false, "rposition","rstposition","rjob");
        for (DynamicObject entry : iEntryEntity) {
            String postPattern = entry.getString("rpostpattern");
            if ("0".equals(postPattern)) {
                view.setVisible(true,"rstposition");
            } else if ("1".equals(postPattern)) {
                view.setVisible(true, "rposition");
            } else {
                view.setVisible(true, "rjob");
            }
        }

    }
    /**
     * 任职关系排序：主任职、全职、兼职
     *
     * @param listEmpposorgrels
     * @return
     */
    public List<Map<String, Object>> empSorted(List<Map<String, Object>> listEmpposorgrels) {

        // Builds three buckets: primary, then full-time, then part-time. Rows that fit none of
        // them are left out of the result.
        List<Map<String, Object>> listEmpposorgrelsSorted = new ArrayList<>(10);
        List<Map<String, Object>> primaryList = new ArrayList<>(10);
        List<Map<String, Object>> fullTimeList = new ArrayList<>(10);
        List<Map<String, Object>> partTimeList = new ArrayList<>(10);
        //主任职、全职、兼职
        for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
            String isPrimary = (String) listEmpposorgrel.get("isprimary");
            // A row whose isprimary is "1" goes to the primary bucket regardless of post type, and
            // keeps its input order.
            if ("1".equals(isPrimary)) {
                primaryList.add(listEmpposorgrel);
            }
            // postype_id must be present as a Long, or the equals call throws. Only rows whose
            // isprimary is exactly "0" are placed by post type, matched against INT_ONETHOONE or
            // INT_ONETHOTWE. Any other combination is dropped.
            Long posType = (Long) listEmpposorgrel.get("postype_id");
            if (posType.equals(INT_ONETHOONE) && ("0".equals(isPrimary))) {
                fullTimeList.add(listEmpposorgrel);
            } else if ((posType.equals(INT_ONETHOTWE)) && ("0".equals(isPrimary))) {
                partTimeList.add(listEmpposorgrel);
            }
        }
        //按开始日期倒序排序
        List<Map<String, Object>> fullTimeListSorted = fullTimeList.stream().sorted(Comparator.comparing(emp -> emp.get("startdate") == null ? new Date(0) : ((Date) emp.get("startdate")))).collect(Collectors.toList());
        Collections.reverse(fullTimeListSorted);
        List<Map<String, Object>> partTimeListSorted = partTimeList.stream().sorted(Comparator.comparing(emp -> emp.get("startdate") == null ? new Date(0) : ((Date) emp.get("startdate")))).collect(Collectors.toList());
        Collections.reverse(partTimeListSorted);
        listEmpposorgrelsSorted.addAll(primaryList);
        listEmpposorgrelsSorted.addAll(fullTimeListSorted);
        listEmpposorgrelsSorted.addAll(partTimeListSorted);

        return listEmpposorgrelsSorted;
    }

    /**
    * 功能描述: 根据员工人员校验证书
    *
    * @param: [view, bizAppID, bizObjID, employeeDyn, optName]
    * @return: boolean
    */
    public boolean verifyCertByEmployee(IFormView view, String bizAppID, String bizObjID, DynamicObject employeeDyn,String optName) {

        // An empty employee skips the check and counts as passed.
        if(HRObjectUtils.isEmpty(employeeDyn)){
            return true;
        }
        // 通过员工ID查询干部人员信息
        DynamicObject[] employeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(Lists.newArrayList(employeeDyn.getLong("id")));
        if (ArrayUtils.isEmpty(employeeIdsEffect)) {
            return true;
        }

        // 人员ID转换
        Long personId = employeeDyn.getLong("person.id");
        // The values of the converted-id map are the ids passed to the certificate check.
        Map<Long, Long> pidMap = SihcIHRPIPersonService.convertPersonId(Lists.newArrayList(personId));

        //证书校验
        CertResDTO<String> certResDTO
                = ((SIHCCertApplicationServiceImpl)ServiceFactory.getService(SIHCCertApplicationServiceImpl.class))
                .verifyCertByPid(bizAppID, bizObjID, Lists.newArrayList(pidMap.values()),optName);
        LOG.info("AppRemRegFormService verifyCertByPid certResDTO:{}", certResDTO == null ? "" : certResDTO.toString());
        // A failed response shows an error and blocks by returning false. A successful response
        // whose result is not the NORMAL name shows a tip but still returns true. A null response
        // also returns true.
        if (certResDTO != null && !certResDTO.getSuccess()) {
            view.showErrorNotification(certResDTO.getMessage());
            return false;
        } else if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            view.showTipNotification(certResDTO.getMessage());
        }

        return true;
    }

}

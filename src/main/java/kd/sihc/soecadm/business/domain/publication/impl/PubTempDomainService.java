/*
 * Fills the publicity template preview of a batch form. The preview opens inside the flex_tmplview
 * container with a parameter map holding batch header values, an edit flag, saved rich text,
 * receiver rows and one label map per publicity subject. showTempFormHandle shows or hides the
 * preview controls depending on whether a template is chosen, gets the map from customParamHandle
 * and caches it with the preview page id. customParamHandle loads the subjects through the query
 * service and fills each subject map through employeeHandle or outsiderHandle. employeeHandle
 * reads HR person data and cadre files and builds the current position text with
 * generateAPositionName followed by generatePositionNameSB, while the two map methods supply
 * field-name-to-label pairs for template labels.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;
import kd.sihc.soecadm.business.queryservice.cadrefile.impl.QueryCadreFileImplQueryServiceImpl;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * <strong>公示服务领域实现类</strong>
 *
 */
public class PubTempDomainService implements IPubTempDomainService {

    /**
     * Looked up once through ServiceFactory and shared by all instances; used only by
     * constructLabelVariablesMap.
     */
    private static final TempManageQueryService tempManageQueryService = (TempManageQueryService) ServiceFactory.getService(TempManageQueryService.class);
    private static final IPubQueryService pubQueryService = new PubQueryService();

    /**
     * 公示模板：模板展示处理
     */
    @Override
    public void showTempFormHandle(IFormView view, Boolean isRefresh) {
        // 判断是否选择了公示模板
        Object pubTmpl = view.getModel().getValue("pubtmpl");
        // 公示模板"标签"
        view.setVisible(Objects.nonNull(pubTmpl), "btn_refresh", "flex_tmplview");
        // Without a template, the refresh button and preview container are hidden, and the cached
        // "pubtmpl" and "tmpl_pageId" entries are left as they were.
        if (Objects.nonNull(pubTmpl)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            // 获取用户选择的"公示模板"进行公示标签变量的获取
            formShowParameter.setFormId("soebs_tempreview");
            // isRefresh is passed on unchanged; when it is true the saved rich text is left out of
            // the map.
            Map<String, Object> customParamMap = customParamHandle(view, isRefresh);
            formShowParameter.setCustomParams(customParamMap);
            formShowParameter.getOpenStyle().setTargetKey("flex_tmplview");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            view.showForm(formShowParameter);
            // 设置参数到页面缓存中
            view.getPageCache().put("pubtmpl", JSON.toJSONString(customParamMap));
            // The cache keeps the map as JSON under "pubtmpl" and the preview's page id under
            // "tmpl_pageId", the latter read after showForm has opened the preview.
            view.getPageCache().put("tmpl_pageId", formShowParameter.getPageId());
        }
    }

    /**
     * 公示模板：自定义参数Map构造处理
     */
    @Override
    public Map<String, Object> customParamHandle(IFormView view, Boolean isRefresh) {
        // 获取"公示单据"对象数据实体
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // 加载"公示单据"自定义标签数据信息，并构造返回
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // 业务场景：公示
        map.put("parusescene", TempManageConstants.PUBLICITY_KEY);
        // 模板管理：模板ID
        map.put("partemmanage", pubBat.getLong("pubtmpl.id"));
        // 公示单位（发文单位）
        map.put("pubsigunit", pubBat.getString("pubinscorg"));
        // 公示标题
        map.put("pubtitle", pubBat.getString("pubtitle"));
        // 公示开始和结束日期
        Optional.ofNullable(pubBat.getDate("pubstartdate")).ifPresent(startDate ->
            map.put("pubstartdate", DateFormatUtils.format(startDate, "yyyy-MM-dd")));
        // Dates are formatted as yyyy-MM-dd, and an unset date leaves its key out of the map
        // rather than putting null.
        Optional.ofNullable(pubBat.getDate("pubenddate")).ifPresent(endDate ->
            map.put("pubenddate", DateFormatUtils.format(endDate, "yyyy-MM-dd")));

        // 单据是否可编辑
        Boolean isPushOA = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        // isedit is "0" or "1": with document-system integration only a pushstatus of "1" locks
        // the batch, otherwise only a pubstatus of "3" does; for example, an integrated batch with
        // pubstatus "3" but pushstatus "0" stays editable.
        if (isPushOA) {
            String pushStatus = pubBat.getString("pushstatus");
            // 推送状态："已推送"不允许编辑，其余可编辑
            map.put("isedit", (("1".equals(pushStatus)) ? "0" : "1"));
        } else {
            String pubStatus = pubBat.getString("pubstatus");
            // 公示状态为"3"的单据不允许编辑
            map.put("isedit", (("3".equals(pubStatus)) ? "0" : "1"));
        }
        // 当公示单据不可编辑，则隐藏单据的"保存"按钮
        if ("0".equals(map.get("isedit"))) {
            // Hiding the save button is a side effect on the view; this method never shows it
            // again when isedit is "1".
            view.setVisible(Boolean.FALSE, PubOperateEnum.BAR_SAVE.getCode());
        }

        // 当非刷新模板动作，并模板标签富文本不为空，则替换view.getModel()重新获取的数据
        if (!isRefresh && StringUtils.isNotEmpty(pubBat.getString("pubcontent_tag"))) {
            // When isRefresh is false and the batch has saved tag content, richtext carries it; a
            // refresh leaves the key out so the template's own text is used.
            map.put("richtext", pubBat.getString("pubcontent_tag"));
        }

        // 加载"受理信息"下"受理部门""受理人""电话""受理邮箱"进行替换标签
        DynamicObjectCollection recEntryList = pubBat.getDynamicObjectCollection("rec_entity");
        // accinfo is added only when there are receiver rows, each row becoming a map keyed by the
        // same label names used in getPubCityFieldMap.
        if (CollectionUtils.isNotEmpty(recEntryList)) {
            List<Map<String, Object>> recList = recEntryList.stream().map(recEntry -> {
                Map<String, Object> recMap = new HashMap<>();
                recMap.put("accphone", recEntry.getString("recphone"));
                recMap.put("accmailbox", recEntry.getString("recemail"));
                // Receiver and department are localized text read in the current locale.
                recMap.put("accby", recEntry.getLocaleString("receiver").getLocaleValue());
                recMap.put("accdepartment", recEntry.getLocaleString("recdept").getLocaleValue());
                return recMap;
            }).collect(Collectors.toList());
            map.put("accinfo", recList);
        }

        // 加载"公示对象信息"列表下"公示对象ID"进行标签变量设置
        DynamicObjectCollection perEntryList = pubBat.getDynamicObjectCollection("per_entity");
        // Every per_entity row contributes its pubperid, in row order, and those ids drive the
        // subject lookup below.
        List<Long> pubPerIdList = perEntryList.stream().map(perEntry -> perEntry.getLong("pubperid")).collect(Collectors.toList());

        // 查询"公示对象信息"单据信息并构造替换变量List信息
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(pubPerIdList);

        // 构造替换变量的List，用于替换数据
        List<Map<String, Object>> perMapList = pubPerList.stream().map(pubPer -> {
            // A subject without an appremper record keeps only fullname and pernumber; the early
            // return below also skips appposition.
            DynamicObject appRemPer = pubPer.getDynamicObject("appremper");
            Map<String, Object> perMap = new HashMap<>();
            perMap.put("fullname", pubPer.getString("fullname"));
            perMap.put("pernumber", pubPer.getString("fullnumber"));
            // 申免人员信息为空，则不需要处理
            if (Objects.isNull(appRemPer)) {
                return perMap;
            }
            String type = appRemPer.getString("type");
            // Type "0" goes to employeeHandle; any other value, null included, goes to
            // outsiderHandle.
            if ("0".equals(type)) {
                // 员工处理：到岗任职信息处理过程相对较复杂
                employeeHandle(appRemPer, perMap);
            } else {
                // 非员工处理：相对比较简单
                outsiderHandle(appRemPer, perMap);
            }
            // "公示对象信息"列表下"拟任职务"
            perMap.put("appposition", pubPer.getString("apositionname"));
            return perMap;
        }).collect(Collectors.toList());
        // accperinfo is always set, as an empty list when the query returns no subjects.
        map.put("accperinfo", perMapList);

        return map;
    }

    /**
     * 获取已设置的模板标签
     * 用户在模板管理中设置标签
     *
     * @param useSceneId 使用场景id
     * @param map        返回值
     * @return 所有已设置的模板标签
     */
    @Override
    @ExcludeGeneratedReport
    public Map<String, String> constructLabelVariablesMap(Long useSceneId, Map<String, String> map) {
        // Adds to the caller's map and returns that same map; a fieldname seen twice keeps the
        // last variable's name.
        DynamicObject[] tempVariables = tempManageQueryService.getTempVariables(useSceneId);
        for (DynamicObject tempVariable : tempVariables) {
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 获取公示模板标签下拉框的固定映射
     *
     * @return 内置标签
     */
    @Override
    @ExcludeGeneratedReport
    public Map<String, String> getPubCityFieldMap() {
        // Fourteen fixed keys, matching the keys put into the subject maps, the receiver maps and
        // the pubtitle entry of customParamHandle.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        map.put("fullname", "姓名");
        map.put("gender", "性别");
        map.put("birthdate", "出生年月");
        map.put("nation", "民族");
        map.put("poloutlook", "政治面貌");
        map.put("higedu", "最高学历");
        map.put("workdate", "参加工作日期");
        map.put("curposition", "现任岗位");
        map.put("appposition", "拟任岗位");
        map.put("accdepartment", "受理部门");
        map.put("accby", "受理人");
        map.put("accphone", "受理电话");
        map.put("accmailbox", "受理邮箱");
        map.put("pubtitle", "公示标题");
        return map;
    }

    /**
     * 外部人员处理
     *
     * @param appRemPer 申免人员对象
     * @param perMap    公示展示Map
     */
    @Override
    @ExcludeGeneratedReport
    public void outsiderHandle(DynamicObject appRemPer, Map<String, Object> perMap) {
        // 性别
        perMap.put("gender", appRemPer.getString("gender.name"));
        // 民族
        perMap.put("nation", appRemPer.getString("nation.name"));
        // 最高学历
        perMap.put("higedu", appRemPer.getString("higedu.name"));
        // 获取"出生年"进行展示处理
        Optional.ofNullable(appRemPer.getDate("birthyear")).ifPresent(birthyear ->
            perMap.put("birthdate", DateUtils.getLocalDateStr(birthyear, "yyyy")));
    }

    /**
     * 员工处理
     *
     * @param appRemPer 申免人员对象
     * @param perMap    公示展示Map
     */
    @Override
    @ExcludeGeneratedReport
    public void employeeHandle(DynamicObject appRemPer, Map<String, Object> perMap) {
        // 获取"到岗任职信息列表"每条到岗任职"公司名称""行政组织名称""职位体系类型""任职岗位""职务""岗位"
        List<Map<String, Object>> empposorgrelList = PersonDomainService.getListEmpposorgrels(appRemPer.getLong("employee.id"));
        // 填充"现任职务和岗位"信息
        // 公司名称，若有多条则以"，"分隔
        StringBuilder aPositionNameStr = new StringBuilder();
        // Map<公司<行政组织,岗位和职务>>
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        // 若到岗任职信息存在，则需要构造成"XX公司(若公司存在多个，则以","分隔)XX部门XX岗位"
        for (Map<String, Object> empposorgrel : empposorgrelList) {
            // 获取"职位体系类型"
            String postPattern = (String) empposorgrel.get("apositiontype");
            // 生成岗位名称
            generateAPositionName(empposorgrel, postPattern, nameMap);
        }
        //处理岗位信息
        generatePositionNameSB(nameMap, aPositionNameStr);

        // 民族,性别，政治面貌，参加工作日期，最高学历
        IQueryCadreFileQueryService service = new QueryCadreFileImplQueryServiceImpl();
        // 检查人员是否存在干部档案
        List<DynamicObject> cadreFileList = service.getCadreFileListByPersonId(appRemPer.getLong("person.id"));
        // 获取基本信息
        Map<String, Object> personMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "getPersonBaseInfo", new Object[] {appRemPer.getLong("person.id")});
        // 最高学历过滤条件
        QFilter eduFilter;

        // 若不存在干部档案，则从人员基本信息获取
        if (CollectionUtils.isEmpty(cadreFileList)) {
            // 出生年月
            Optional.ofNullable(personMap.get("birthday")).ifPresent(birthday ->
                perMap.put("birthdate", HRDateTimeUtils.format((Date) birthday, "yyyy-MM-dd")));
            // With no cadre file the birth date comes from the HR base info and the education
            // filter uses ishighestdegree; with a cadre file, iscadrehighestdegree is used
            // instead.
            eduFilter = new QFilter("ishighestdegree", "=", "1");
        } else {
            // 获取PersonNonTsProp信息
            List<DynamicObject> cadFileNonTsPropList = service.getCadFileNonTsPropByPersonId(appRemPer.getLong("person.id"));
            // Only the first record's birthday is used; when there is no record or no birthday,
            // birthdate stays unset.
            if (CollectionUtils.isNotEmpty(cadFileNonTsPropList)) {
                // 获取出生日期
                Optional.ofNullable(cadFileNonTsPropList.get(0).getDate("birthday")).ifPresent(birthday ->
                    perMap.put("birthdate", HRDateTimeUtils.format(birthday, "yyyy-MM-dd")));
            }
            eduFilter = new QFilter("iscadrehighestdegree", "=", "1");
        }

        // 人员条件
        QFilter filter = new QFilter("person", "=", appRemPer.getLong("person.id"));
        // 政治面貌信息
        DynamicObject[] poloutlooks = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService",
            "listFieldsFilterInfo", new Object[] {"politicalstatus", filter, "hrpi_perregion"});

        // 学历经历信息
        DynamicObject[] edus = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService",
            "listFieldsFilterInfo", new Object[] {"education", filter.and(eduFilter), "hrpi_pereduexp"});

        // 性别 gender
        perMap.put("gender", personMap.get("gender"));
        // 民族 nation
        perMap.put("nation", personMap.get("folk"));
        // 参加工作日期 workdate
        Optional.ofNullable(personMap.get("beginservicedate")).ifPresent(beginservicedate ->
            perMap.put("workdate", DateUtils.getLocalDateStr((Date) beginservicedate, "yyyy-MM-dd")));
        // 政治面貌 poloutlook
        if (ArrayUtils.isNotEmpty(poloutlooks) && Objects.nonNull(poloutlooks[0].getDynamicObject("politicalstatus"))) {
            // Only the first matching record's political status and, below, its education are
            // used, and each key is left unset when the record or its reference is missing.
            perMap.put("poloutlook", poloutlooks[0].getDynamicObject("politicalstatus").getString("name"));
        }
        // 最高学历 higedu
        if (ArrayUtils.isNotEmpty(edus) && Objects.nonNull(edus[0].getDynamicObject("education"))) {
            perMap.put("higedu", edus[0].getDynamicObject("education").getString("name"));
        }
        // generatePositionNameSB ends every company with "，", so the last one is cut here; one
        // company "A公司" with org "财务部" and positions "会计、出纳" becomes "A公司财务部会计、出纳".
        perMap.put("curposition", HRStringUtils.substringBeforeLast(aPositionNameStr.toString(), "，"));

    }

    /**
     * 生成岗位名称
     * 规则为：公司名称+行政组织名称+岗位名称或职务名称，同一公司下多段任职以"、"分隔，不同公司以"，"分隔
     *
     * @param positionMap      岗位信息
     * @param positionNameSB   岗位名称
     */
    @ExcludeGeneratedReport
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap,
                                 StringBuilder positionNameSB) {
        // Companies and their orgs come out in HashMap order, not in the order of the position
        // records.
        positionMap.forEach((company, adminOrgMap) -> {
            positionNameSB.append(company);
            StringBuilder positionSB = new StringBuilder();
            adminOrgMap.forEach((adminorg, position) ->
                positionSB.append(adminorg)
                    .append(StringUtils.removeEnd(position, "、"))
                    .append("、"));
            // Each org part ends in "、", so the last one is cut before "，" closes the company; for
            // orgs 财务部 with 会计 and 人事部 with 专员 this adds "财务部会计、人事部专员，", in whichever order the
            // map gives.
            positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
    }

    /**
     * 生成岗位名称
     *
     * @param empposorgrel          任职履历记录
     * @param postPattern           岗位模式
     * @param nameMap               存放岗位名称的Map
     */
    @ExcludeGeneratedReport
    private void generateAPositionName(Map<String, Object> empposorgrel, String postPattern, Map<String, Map<String, String>> nameMap) {
        String company = (String) empposorgrel.get("company");
        String adminOrg = (String) empposorgrel.get("adminorg");
        // The company map is created before the pattern check, so a company whose records all lack
        // a pattern still appears with no orgs and adds only its name and "，".
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
            nameMap.put(company, orgMap);
        }
        String name = orgMap.get(adminOrg);
        StringBuilder stringBuilder = new StringBuilder();
        if (!HRStringUtils.isEmpty(name)) {
            // Repeated records for the same company and org are joined with "、". For example, "会计"
            // followed by "出纳" gives "会计、出纳".
            stringBuilder.append(name).append("、");
        }
        String job = (String) empposorgrel.get("job");
        String stdPosition = (String) empposorgrel.get("stdposition");
        String position = (String) empposorgrel.get("position");

        // Without a pattern the record is dropped, and any name already stored for this org stays
        // as it was.
        if (HRStringUtils.isEmpty(postPattern)) {
            return;
        }

        // The pattern picks job, standard position or position; when the chosen field is empty or
        // the pattern matches none, nothing is appended, so an existing name is stored with a
        // trailing "、" that generatePositionNameSB removes, e.g. "会计" becomes "会计、" and prints as
        // "会计".
        if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
            stringBuilder.append(job);
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
            stringBuilder.append(stdPosition);
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
            stringBuilder.append(position);
        }
        // Each org keeps one accumulated string per company, replaced on every record that has a
        // pattern.
        orgMap.put(adminOrg, stringBuilder.toString());
    }


}

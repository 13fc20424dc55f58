/*
 * Maintains process summary bills of entity soecadm_invrecord and fills them from the democratic
 * evaluation that belongs to the same entry task. stop voids the task's bills still at
 * activitystatus "0". generateBill blanks every head count and vote field, sets setexternaleval to
 * "0", and then runs initDemEval without a form view. initDemEval, also callable with a view,
 * works out how the summary relates to the evaluation activity, finds the finished evaluation for
 * the task's person record, and copies its counts, participants, external evaluators and option
 * votes onto the bill; with a view it also pushes values to the page and flags a changed
 * setexternaleval in the page cache.
 */
package kd.sihc.soecadm.business.domain.investireport.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.workflow.WorkFlowManageApplicationService;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.subcheck.form.SubCheckCommonApplicationService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalPerQueryServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalQueryServiceImpl;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.activity.ActivityBillIdentifyingEnum;

/**
 * 流程汇总单服务
 */
public class InvRecordDomainService extends AbstractActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(InvRecordDomainService.class);
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE
            = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final WorkFlowManageApplicationService WORK_FLOW_MANAGE_APPLICATION_SERVICE
            = ServiceFactory.getService(WorkFlowManageApplicationService.class);
    private static final SubCheckCommonApplicationService SUBCHECKCOMMONAPPLICATIONSERVICE = ServiceFactory.getService(SubCheckCommonApplicationService.class);
    private static final IDemEvalPerQueryService PERQUERY_SERVICE = new DemEvalPerQueryServiceImpl();
    private static final IDemEvalQueryService DEMEVALQUERY_SERVICE = new DemEvalQueryServiceImpl();
    /**
     * Filled once by the static block and afterwards only read, in initDemEval, where an option
     * name absent from it sets no field.
     */
    private static final Map<String, String> DEMEVAL_MAP = new HashMap<>(4);

    static {
        // 考察评价选项名称与票数字段的对应关系
        DEMEVAL_MAP.put("优秀", "demexcellent");
        DEMEVAL_MAP.put("称职", "demcompetent");
        DEMEVAL_MAP.put("基本称职", "dembascom");
        DEMEVAL_MAP.put("不称职", "demincom");

    }

    /**
     * 作废
     *
     * @param appremregIds 主入职任务单Id
     */
    public void stop(List<Long> appremregIds) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_invrecord");
        QFilter idFilter = new QFilter("appremregid", "in", appremregIds);
        // Bills already past "0" are not loaded, so a later status is never overwritten.
        QFilter statusFilter = new QFilter("activitystatus", "=", "0");
        DynamicObject[] dynamicObjects = serviceHelper.query(String.join(
                ",", "id", "activitystatus", "modifier"
                , "modifytime"), new QFilter[]{idFilter, statusFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 入职任务单作废后，流程汇总单活动状态改成“作废”
            dynamicObject.set("activitystatus", "2");
            dynamicObject.set("modifier", UserServiceHelper.getCurrentUserId());
            dynamicObject.set("modifytime", new Date());
        }
        serviceHelper.save(dynamicObjects);
        // Logged after the save, so the task ids appear only if the save returns normally.
        LOG.info("InvRecordDomainService.stop: {}", appremregIds);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

        // 设置默认值
        // 人数
        activityBillDyn.set("demparnum", null);
        activityBillDyn.set("invparnum", null);
        activityBillDyn.set("solparnum", null);
        // 票数
        activityBillDyn.set("demexcellent", null);
        activityBillDyn.set("demcompetent", null);
        activityBillDyn.set("dembascom", null);
        activityBillDyn.set("demincom", null);
        activityBillDyn.set("demabstention", null);
        activityBillDyn.set("invagree", null);
        activityBillDyn.set("invdisagree", null);
        activityBillDyn.set("invabstention", null);
        activityBillDyn.set("solagree", null);
        activityBillDyn.set("soldisagree", null);
        activityBillDyn.set("solabstention", null);
        // Default that initDemEval may replace with "1" or with the evaluation's own value.
        activityBillDyn.set("setexternaleval", "0");
        //设置考察评价信息
        initDemEval(activityBillDyn, null);

    }

    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_invrecord";
    }

    /**
     * 初始化考察评价信息
     *
     * @param activityBillDyn 流程汇总单数据
     * @param view 表单视图，可为空
     */
    public void initDemEval(DynamicObject activityBillDyn, IFormView view) {

        //已覆盖过考察评价信息时不再赋值
        if ((Boolean) activityBillDyn.get("demevaloverwrite")) {
            // The cast needs demevaloverwrite to hold a non-null Boolean. It is set to true
            // further down as soon as a finished evaluation is found, even if later steps then
            // return early, so each later call stops here and earlier values are kept.
            LOG.info("InvRecordDomainService initDemEval demevaloverwrite is true");
            return;
        }
        String relationType;
        String activityStatus = activityBillDyn.getString("activitystatus");
        //活动状态为“0：初始“时，获取与“考察评价“任务单的关系并赋值
        if ("0".equals(activityStatus)) {
            // The relation is recomputed only while the bill is at "0" and stored in
            // relationdemeval; in any other status the stored value is reused, so it no longer
            // follows workflow changes.
            DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(activityBillDyn.getLong("appremregid"));
            // Asks the workflow service how the summary activity and the evaluation person
            // activity relate within the task's process data.
            relationType = WORK_FLOW_MANAGE_APPLICATION_SERVICE.getActivityRelationByBillsAndIds(appRemInfos,
                    ActivityBillIdentifyingEnum.SOECADM_INVRECORD.getId(),
                    ActivityBillIdentifyingEnum.SOECADM_DEMEVALPER.getId());
            activityBillDyn.set("relationdemeval", relationType);
        } else {
            // 直接读取已保存的关系
            relationType = activityBillDyn.getString("relationdemeval");
        }
        LOG.info("InvRecordDomainService initDemEval relationType:{}", relationType);
        //单据关系为1或3时，才做考察评价的赋值
        if ("1".equals(relationType)
                || "3".equals(relationType)) {
            // demappr is set before the lookups below, so it stays true even when no finished
            // evaluation is found.
            activityBillDyn.set("demappr", true);

            // Two-step lookup: the evaluation person record by entry task id, then the evaluation
            // by that record's id; if either is missing the bill keeps its earlier values.
            DynamicObject perByAppRemRegId = PERQUERY_SERVICE.getDemEvalPerByAppRemRegId(activityBillDyn.getLong("appremregid"));
            if (HRObjectUtils.isEmpty(perByAppRemRegId)) {
                LOG.info("InvRecordDomainService initDemEval perByAppRemRegId is null");
                return;
            }
            DynamicObject demEvalByPerId = DEMEVALQUERY_SERVICE.getDemEvalByPerId(perByAppRemRegId.getLong("id"));
            if (HRObjectUtils.isEmpty(demEvalByPerId)) {
                return;
            }
            //考察任务状态为“3”的才可主动赋值
            if (!"3".equals(demEvalByPerId.getString("evaltaskstatus"))) {
                // Only an evaluation whose evaltaskstatus is "3" is copied; any other status
                // returns before the overwrite flag is set, so a later call can try again.
                return;
            }
            LOG.info("InvRecordDomainService initDemEval read demeval result");
            // Read before any change so the view branches can tell whether setexternaleval differs
            // from what the bill held on entry.
            String isNeedExtStr = (String) activityBillDyn.get("setexternaleval");
            activityBillDyn.set("demevaloverwrite", true);
            //主入职人员
            DynamicObject appremer = activityBillDyn.getDynamicObject("appremper");
            DynamicObjectCollection dynamicObjectCollection = demEvalByPerId.getDynamicObjectCollection("evalrealentry");
            if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                return;
            }
            // Compares primitive long ids, so rows match by value; only the first matching row is
            // read below and any further ones are ignored. appremper must be non-null on the bill
            // here.
            List<DynamicObject> objectList = dynamicObjectCollection.stream().filter(dyn -> dyn.getLong("appremper.id")
                    == appremer.getLong("id")).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(objectList)) {
                return;
            }
            //参与考察评价人数
            activityBillDyn.set("demparnum", objectList.get(0).get("totalevalnum"));
            //弃权票数
            activityBillDyn.set("demabstention", objectList.get(0).get("waiverevalnum"));

            //考察评价是否实名
            String isReal = demEvalByPerId.getString("realorcryptonym");

            LOG.info("initDemEval isReal:{}", isReal);
            // Value "1" copies participants and external evaluators from the matched row, value
            // "2" copies them from the evaluation head; any other value skips both and goes
            // straight to the vote counts.
            if ("1".equals(isReal)) {
                //参与考察评价人员
                MulBasedataDynamicObjectCollection employees = (MulBasedataDynamicObjectCollection) objectList.get(0).get("employees");

                // Each participant becomes a new object of the same type carrying only
                // fbasedataid, so the bill gets its own rows instead of sharing the evaluation's;
                // an empty list sets the field to null instead.
                if (employees.size() > 0) {
                    MulBasedataDynamicObjectCollection mulPersons = (MulBasedataDynamicObjectCollection) activityBillDyn.get("mulpersonfield");
                    DynamicObjectCollection participantList = new DynamicObjectCollection();
                    LOG.info("initDemEval employees size:{}", employees.size());
                    employees.forEach(participant -> {
                        DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                        newParticipant.set("fbasedataid", participant.get("fbasedataid"));
                        participantList.add(newParticipant);
                    });
                    activityBillDyn.set("mulpersonfield", participantList);
                    LOG.info("initDemEval mulPersons size:{}", mulPersons.size());
                } else {
                    activityBillDyn.set("mulpersonfield", null);
                }

                // 外部考察评价人员信息
                String evaluatorrealid = objectList.get(0).getString("evaluatorrealid_tag");
                DynamicObjectCollection extEntry = activityBillDyn.getDynamicObjectCollection("extevaluatorentity");
                // Cleared first so repeated runs replace the external evaluators instead of
                // appending to them.
                extEntry.clear();

                // 逗号分隔，取出ID查出
                if (HRStringUtils.isNotEmpty(evaluatorrealid)) {
                    LOG.info("initDemEval evaluatorrealid:{}", evaluatorrealid);
                    DynamicObjectCollection outPelEntryList = demEvalByPerId.getDynamicObjectCollection("outpelentry");
                    String[] outEvalIds = evaluatorrealid.split(",");
                    for (String outEvalId : outEvalIds) {
                        // A row is added for every id, even one with no matching outpelentry row,
                        // which stays blank; e.g. "11,22" with only 11 present gives two rows, one
                        // empty, and setExt "1". Long.parseLong throws on any piece that is not a
                        // plain number, such as one with a space.
                        DynamicObject entry = extEntry.addNew();
                        for (DynamicObject outPel : outPelEntryList) {
                            if (outPel.getPkValue().equals(Long.parseLong(outEvalId))) {
                                entry.set("extname", outPel.get("evaloroutname"));
                                entry.set("exttelephone", outPel.get("evalorouttel"));
                                entry.set("extemail", outPel.get("evaloroutemail"));
                                entry.set("extcompany", outPel.get("evaloroutcompany"));
                                entry.set("extadminorg", outPel.get("evaloroutadminorg"));
                                entry.set("extposition", outPel.get("evaloroutpos"));
                                entry.set("extstposition", outPel.get("evaloroutstdpos"));
                                entry.set("extjob", outPel.get("evaloroutjob"));
                                entry.set("textfield", "1");
                            }
                        }
                    }

                    //是否有外部考察评价人
                    String setExt = extEntry.size() > 0 ? "1" : "0";
                    if (view != null) {
                        // The page cache flag is set only when the value differs from the one read
                        // on entry; the model value and the bill are updated either way.
                        if (!HRStringUtils.equals(isNeedExtStr, setExt)) {
                            view.getPageCache().put("changeSetExternalEval", "1");
                        }
                        view.getModel().setValue("setexternaleval", setExt);
                        view.updateView("extevaluatorentity");
                    }
                    activityBillDyn.set("setexternaleval", setExt);
                } else {
                    //是否有外部考察评价人
                    if (view != null) {
                        if (!HRStringUtils.equals(isNeedExtStr, "0")) {
                            view.getPageCache().put("changeSetExternalEval", "1");
                        }
                        // Without external ids the value is forced to "0" on page and bill alike.
                        view.getModel().setValue("setexternaleval", "0");
                    }
                    activityBillDyn.set("setexternaleval", "0");
                }

            } else if ("2".equals(isReal)) {
                LOG.info("initDemEval isReal is 2");
                DynamicObjectCollection participantList = new DynamicObjectCollection();
                // Same per-participant copying as the first branch, but taken from the evaluation
                // head's mulpersonfield, with no null case when it is empty.
                demEvalByPerId.getDynamicObjectCollection("mulpersonfield").forEach(participant -> {
                    DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                    newParticipant.set("fbasedataid", participant.get("fbasedataid"));
                    participantList.add(newParticipant);
                });
                activityBillDyn.set("mulpersonfield", participantList);

                if (view != null) {
                    view.updateView("mulpersonfield");
                    //是否有外部考察评价人
                    if (!HRStringUtils.equals(isNeedExtStr, (String) demEvalByPerId.get("setexternaleval"))) {
                        view.getPageCache().put("changeSetExternalEval", "1");
                    }
                    view.getModel().setValue("setexternaleval", demEvalByPerId.get("setexternaleval"));
                }
                // The head's setexternaleval is copied as is, so here the bill value follows the
                // evaluation rather than the rows copied below.
                activityBillDyn.set("setexternaleval", demEvalByPerId.get("setexternaleval"));
                // 直接复制外部考察评价人。
                DynamicObjectCollection extColl = demEvalByPerId.getDynamicObjectCollection("extevaluatorentity");
                DynamicObjectCollection extEntry = activityBillDyn.getDynamicObjectCollection("extevaluatorentity");
                extEntry.clear();
                if (CollectionUtils.isNotEmpty(extColl)) {
                    for (DynamicObject extDyn : extColl) {
                        DynamicObject entry = extEntry.addNew();
                        // Every field of each external evaluator row is copied, then textfield is
                        // marked "1" as in the first branch.
                        HRDynamicObjectUtils.copy(extDyn, entry);
                        entry.set("textfield", "1");
                    }
                    if (view != null) {
                        view.updateView("extevaluatorentity");
                    }
                }
            }

            // Vote fields are blanked and refilled only when the matched row's indicatorevaltype
            // is "10" and it has subperevalentity rows. Each row's optname is looked up in
            // DEMEVAL_MAP: e.g. optname 优秀 with optvotes 5 sets demexcellent to 5; unknown names
            // are skipped and a repeated name keeps the last row's votes.
            String indicatorevalType = objectList.get(0).getString("indicatorevaltype");
            DynamicObjectCollection subDyn = objectList.get(0).getDynamicObjectCollection("subperevalentity");
            activityBillDyn.set("demexcellent", null);
            activityBillDyn.set("demcompetent", null);
            activityBillDyn.set("dembascom", null);
            activityBillDyn.set("demincom", null);
            if ("10".equals(indicatorevalType) && CollectionUtils.isNotEmpty(subDyn)) {
                for (DynamicObject demEvalResult : subDyn) {
                    String fieldKey = DEMEVAL_MAP.get(demEvalResult.getString("optname"));
                    if (HRStringUtils.isNotEmpty(fieldKey)) {
                        activityBillDyn.set(fieldKey, demEvalResult.get("optvotes"));
                    }
                }
            }

        }
    }


}

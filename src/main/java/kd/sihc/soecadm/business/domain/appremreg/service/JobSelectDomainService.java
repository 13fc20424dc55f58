/*
 * Narrows job-level and job-grade F7 pickers to the ids allowed by the chosen position or job.
 * Each handle*F7SelectEvt method turns a get*F7Range result into an "id in" filter on the select
 * event. The range methods first read low and high bounds from the standard position, position or
 * job field picked by the post pattern, and expand two different bounds through
 * PersonExternalService. When that yields nothing, they resolve a job and fall back to its
 * job-class scheme, then to its job-family scheme. Field keys per form come from the static
 * PAGE_FIELD_MAP, which only its static block writes.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class JobSelectDomainService implements AppRemRegConstants{

    /**
     * Maps a form id to four field keys: "0", "1", "2" and "3". Every method that calls
     * PAGE_FIELD_MAP.get(formId).get(...) needs the view's form id to be a key here. For an
     * unknown form the outer get returns null and the chained get throws NullPointerException. The
     * inner maps are ImmutableMap instances, so each form always has exactly these four keys.
     */
    private static Map<String, Map<String, String>> PAGE_FIELD_MAP = new HashMap<>(2);

    //各页面的标准岗位、岗位、职位、任职方式字段
    static {
        //任免登记单
        PAGE_FIELD_MAP.put("soecadm_appremreg", ImmutableMap.of("0", "astposition", "1", "aposition", "2", "ajob", "3" , "apostpattern"));
        //任免登记单
        PAGE_FIELD_MAP.put("soecadm_appremreg_sup", ImmutableMap.of("0", "astposition", "1", "aposition", "2", "ajob", "3" , "apostpattern"));
        //批量任免
        PAGE_FIELD_MAP.put("soecadm_batchapprem", ImmutableMap.of("0", "stposition", "1", "position", "2", "job", "3" , "apostpattern"));
        PAGE_FIELD_MAP.put("soecadm_discdeci", ImmutableMap.of("0", "nastposition", "1", "naposition", "2", "najob", "3" , "apostpattern"));
        // Key "3" is read only by the header-level methods. The row-level methods read
        // "postpattern" or "tpostpattern" straight from the entry row.
        PAGE_FIELD_MAP.put("soecadm_dispmaininfoview", ImmutableMap.of("0", "stposition", "1", "position", "2", "job", "3" , "postpattern"));
        PAGE_FIELD_MAP.put("soecadm_confirmtra", ImmutableMap.of("0", "pstposition", "1", "pposition", "2", "pjob", "3" , "ppostpattern"));
        PAGE_FIELD_MAP.put("soecadm_completedisp", ImmutableMap.of("0", "suspendedstposition", "1", "suspendedposition", "2", "suspendedjob", "3" , "postpattern"));
        PAGE_FIELD_MAP.put("soecadm_appremcoll", ImmutableMap.of("0", "tstposition", "1", "tposition", "2", "tjob", "3" , "tpostpattern"));
        PAGE_FIELD_MAP.put("soecadm_inputcoll", ImmutableMap.of("0", "tstposition", "1", "tposition", "2", "tjob", "3" , "tpostpattern"));
        PAGE_FIELD_MAP.put("soecadm_inpremmain", ImmutableMap.of("0", "tstposition", "1", "tposition", "2", "tjob", "3" , "tpostpattern"));
    }


    private static final Log logger = LogFactory.getLog(JobSelectDomainService.class);


    /**
     * The list from getJobLevelF7Range(view) goes unchanged into an "id in" filter that is added
     * to the select event, so those ids alone set the picker's range.
     */
    public static void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter levelFilter = new QFilter("id", "in", getJobLevelF7Range(view));
        beforeF7SelectEvent.addCustomQFilter(levelFilter);
    }

    /**
     * Grade counterpart of the handler above. It filters on the ids from getJobGradeF7Range(view).
     */
    public static void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter gradeFilter = new QFilter("id", "in", getJobGradeF7Range(view));
        beforeF7SelectEvent.addCustomQFilter(gradeFilter);
    }

    //分录过滤
    public static void handleJobLevelF7SelectEvt(IFormView view, int currentRowIndex, BeforeF7SelectEvent beforeF7SelectEvent){
        // Row variant: the range is built from the entry row at currentRowIndex, taken from
        // dispatchsuspend or dispbatchapprem depending on the form id.
        QFilter levelFilter = new QFilter("id", "in", getJobLevelF7Range(view, currentRowIndex));
        beforeF7SelectEvent.addCustomQFilter(levelFilter);
    }

    //分录过滤
    public static void handleJobGradeF7SelectEvt(IFormView view, int currentRowIndex, BeforeF7SelectEvent beforeF7SelectEvent){
        // Grade row variant. It uses getJobGradeF7Range(view, currentRowIndex) with the same
        // choice of entry.
        QFilter gradeFilter = new QFilter("id", "in", getJobGradeF7Range(view, currentRowIndex));
        beforeF7SelectEvent.addCustomQFilter(gradeFilter);
    }

    /**
     * For forms whose rows live in tentryentity. The range comes from getCollJobLevelF7Range.
     */
    public static void handleCollJobLevelF7SelectEvt(IFormView view, int currentRowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter levelFilter = new QFilter("id", "in", getCollJobLevelF7Range(view, currentRowIndex));
        beforeF7SelectEvent.addCustomQFilter(levelFilter);
    }

    /**
     * Grade counterpart for tentryentity rows, using getCollJobGradeF7Range.
     */
    public static void handleCollJobGradeF7SelectEvt(IFormView view, int currentRowIndex, BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter gradeFilter = new QFilter("id", "in", getCollJobGradeF7Range(view, currentRowIndex));
        beforeF7SelectEvent.addCustomQFilter(gradeFilter);
    }


    /**
     * Computes the level ids allowed by the header fields. Example: post pattern "1" selects the
     * position field. If that position has no lowjoblevel, the job loaded from hbjm_jobhr replaces
     * it. Bounds 1001 and 1001 give [1001], and a zero bound gives an empty list.
     */
    private static List<Long> handleJobLevelByPeJob(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");
        String fieldKeyPostPattern = PAGE_FIELD_MAP.get(formId).get("3");

        String aPostPattern;
        // soecadm_batchapprem reads the post pattern through the model's getValue and casts it to
        // String. Every other form reads it with getString on the data entity.
        if ("soecadm_batchapprem".equals(formId)){
            aPostPattern = (String) view.getModel().getValue(fieldKeyPostPattern);
        }else {
            aPostPattern = view.getModel().getDataEntity().getString(fieldKeyPostPattern);
        }

        DynamicObject position = null;
        if ("0".equals(aPostPattern)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
        }

        // When the pattern is neither "0" nor "1", or the chosen field is empty, the job field
        // supplies the bounds directly.
        if (ObjectUtils.isEmpty(position)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAJob);
        }else {
            // A position without lowjoblevel is swapped for the job loaded through its job.id, so
            // the level bounds come from that job.
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjoblevel"))){
                position = getJobByPosition(position);
            }
        }

        // The result may be this ArrayList or the list PersonExternalService returns. Callers
        // therefore check it for null as well as emptiness.
        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        // getDynamicObjectFieldId maps an absent or non-reference value to 0, so 0 here means the
        // bound is missing.
        Long lowId = getDynamicObjectFieldId(position, "lowjoblevel");
        Long highId = getDynamicObjectFieldId(position, "highjoblevel");


        // An empty result here makes the public range methods fall back to the job's scheme
        // ranges.
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        // Equal bounds need no external lookup. Different bounds are expanded with type "2", which
        // every level path passes; the grade paths pass "1".
        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
        } else {
            rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "2");
        }
        return rangeIdList;
    }

    /**
     * Grade mirror of handleJobLevelByPeJob. It reads lowjobgrade and highjobgrade and expands
     * different bounds with type "1".
     */
    private static List<Long> handleJobGradeByPeJob(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");
        String fieldKeyPostPattern = PAGE_FIELD_MAP.get(formId).get("3");

        String aPostPattern;
        if ("soecadm_batchapprem".equals(formId)){
            aPostPattern = (String) view.getModel().getValue(fieldKeyPostPattern);
        }else {
            aPostPattern = view.getModel().getDataEntity().getString(fieldKeyPostPattern);
        }

        DynamicObject position = null;

        if ("0".equals(aPostPattern)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
        }

        if (ObjectUtils.isEmpty(position)) {
            position = (DynamicObject) view.getModel().getValue(fieldKeyAJob);
        }else {
            // A position whose lowjobgrade is empty is swapped for its job, loaded from
            // hbjm_jobhr, so the grade bounds below are read from the job instead.
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjobgrade"))){
                position = getJobByPosition(position);
            }
        }

        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        // The same zero-means-missing rule applies to the grade bounds.
        Long lowId = getDynamicObjectFieldId(position, "lowjobgrade");
        Long highId = getDynamicObjectFieldId(position, "highjobgrade");

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "1");
        return rangeIdList;
    }

    /**
     * Level ids from the job-family scheme. The external call returns scheme objects for the given
     * scheme and family ids. The method returns an empty list when there is no result or the first
     * object has no joblevelscm.
     */
    @ExcludeGeneratedReport
    public static List<Long> getJobLevelFilterByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds params ({},{})", jobScmIds, jobFamilyIds);
        DynamicObject[] dynamicObjects = PersonExternalService.getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(jobScmIds, jobFamilyIds);
        logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds result {}", ((Object) (dynamicObjects)));
        List<Long> rangeIdList = new ArrayList<>(8);
        // Only dynamicObjects[0] is read, even when several objects match.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject scmDynamicObj = dynamicObjects[0];
            DynamicObject joblevelscmObj = scmDynamicObj.getDynamicObject("joblevelscm");
            if (joblevelscmObj == null) {
                return rangeIdList;
            }

            DynamicObjectCollection collection = joblevelscmObj.getDynamicObjectCollection("entryentity");
            // Each row of the referenced scheme's entryentity contributes its "id" value, in
            // collection order.
            rangeIdList = collection.stream().map(entry -> entry.getLong("id")).collect(Collectors.toList());
            logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds lists {}", rangeIdList);
        }
        return rangeIdList;
    }

    /**
     * Grade mirror of the level method above. It reads the jobgradescm reference instead of
     * joblevelscm.
     */
    @ExcludeGeneratedReport
    public static List<Long> getJobGradeFilterByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds params ({},{})", jobScmIds, jobFamilyIds);
        DynamicObject[] dynamicObjects = PersonExternalService.getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(jobScmIds, jobFamilyIds);
        logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds result {}", dynamicObjects);
        List<Long> rangeIdList = new ArrayList<>(8);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject scmDynamicObj = dynamicObjects[0];
            DynamicObject jobgradescmObj = scmDynamicObj.getDynamicObject("jobgradescm");
            if (jobgradescmObj == null) {
                return rangeIdList;
            }

            DynamicObjectCollection collection = jobgradescmObj.getDynamicObjectCollection("entryentity");
            rangeIdList = collection.stream().map(entry -> entry.getLong("id")).collect(Collectors.toList());
            logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds lists {}", rangeIdList);
        }
        return rangeIdList;
    }

    /**
     * Returns the id of a referenced object or the value itself when the field holds a Long. It
     * returns 0 for null or any other type. For example, a reference to an object with id 1001
     * gives 1001, while an Integer 5 gives 0. dynamicObject itself must not be null.
     */
    public static Long getDynamicObjectFieldId(DynamicObject dynamicObject, String fieldName) {
        Object obj = dynamicObject.get(fieldName);
        if (obj == null) {
            return 0L;
        }
        long objId = 0L;
        if (obj instanceof DynamicObject) {
            objId = ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof Long) {
            objId = (Long) obj;
        }
        return objId;
    }

    /**
     * Both range-by-id helpers pass positionId through unchanged. The entity id only decides which
     * list getRangeIdsBySeq reads.
     */
    public static List<Long> getJobLevelRangeByLevelId(Long positionId) {
        return getRangeIdsBySeq(positionId, "hbjm_joblevelhr");
    }

    public static List<Long> getJobGradeRangeByGradeId(Long positionId) {
        return getRangeIdsBySeq(positionId, "hbjm_jobgradehr");
    }

    @ExcludeGeneratedReport
    public static List<Long> getRangeIdsBySeq(Long positionId, String entityId) {
        Map resultMap = PersonExternalService.getJobLevelGradeRangeInfo(positionId);
        List<Long> resultList = new ArrayList<>(8);
        // The result map must hold an integer "code"; a missing code fails when it is unboxed to
        // int. Any code other than 200 yields an empty list.
        int code = (int) resultMap.get("code");
        if (200 == code) {
            Map dataMap = (Map) resultMap.get("data");
            // The data map is keyed by the id's string form, for example "1001" for 1001L. No
            // entry for that key leaves the list empty. "hbjm_joblevelhr" selects the "joblevel"
            // list, and any other entity id selects "jobgrade".
            Map positionMap = (Map) dataMap.get(positionId.toString());
            if (ObjectUtils.isNotEmpty(positionMap)) {
                if ("hbjm_joblevelhr".equals(entityId)) {
                    List<DynamicObject> joblevelList = (List<DynamicObject>) positionMap.get("joblevel");
                    resultList = joblevelList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                } else {
                    List<DynamicObject> jobgradeList = (List<DynamicObject>) positionMap.get("jobgrade");
                    resultList = jobgradeList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                }
            }
        }
        return resultList;
    }

    /**
     * 序列类/职务类、等级
     */
    @ExcludeGeneratedReport
    public static List<Long> getJobGradeAndLevelFilterByJobScmIdsAndJobClass(Long jobClassId, Long jobScmId, String queryType) {
        // Looks up one hbjm_jobclassscm row by job class and job scheme. A queryType of "1" reads
        // the grade bounds, and any other value reads the level bounds. No row or a zero bound
        // gives an empty list. Otherwise the bounds and queryType go to PersonExternalService,
        // even when both bounds are equal.
        List<Long> rangeIdList = new ArrayList<>(8);
        QFilter qFilter = new QFilter("jobclass", "=", jobClassId);
        qFilter.and("jobscm", "=", jobScmId);
        DynamicObject jobClassScmDy = HRBaseServiceHelper.create("hbjm_jobclassscm").queryOne("lowjoblevel, highjoblevel, lowjobgrade, highjobgrade", qFilter);
        if (ObjectUtils.isNotEmpty(jobClassScmDy)) {
            Long lowId = 0L;
            Long highId = 0L;
            if ("1".equals(queryType)) {
                lowId = jobClassScmDy.getLong("lowjobgrade.id");
                highId = jobClassScmDy.getLong("highjobgrade.id");
            } else {
                lowId = jobClassScmDy.getLong("lowjoblevel.id");
                highId = jobClassScmDy.getLong("highjoblevel.id");
            }
            if (lowId == 0 || highId == 0) {
                return rangeIdList;
            }
            rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, queryType);
        }
        return rangeIdList;
    }

    /**
     * First tries the bounds from the post-pattern position or the job. A job is then resolved
     * from the job field. Failing that, it loads the job of the position field ("1"), then the job
     * of the standard position field ("0").
     */
    public static List<Long> getJobGradeF7Range(IFormView view) {
        List<Long> gradeRangeIdList = handleJobGradeByPeJob(view);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");
        DynamicObject job = (DynamicObject) view.getModel().getValue(fieldKeyAJob);
        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            // getJobByPosition returns null for an empty field, which lets the next fallback run.
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        // The job's scheme grades replace the first range only when a job was found and that range
        // is null or empty. With no job, the first result is returned as it is.
        if (job != null && (gradeRangeIdList == null || gradeRangeIdList.isEmpty())) {
            gradeRangeIdList = getJobScmIdGradeRangeIds(job);
        }
        return gradeRangeIdList;
    }

    /**
     * 等级
     */
    public static List<Long> getJobGradeF7Range(String postpattern,DynamicObject position) {

        // Works on an object passed in rather than on form fields. Example: bounds 0 and 2002 with
        // postpattern "1" load the position's job. If that job has grade bounds 3001 and 3005,
        // they are expanded by PersonExternalService. If either of the job's bounds is zero, the
        // job's scheme grades are returned instead.
        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjobgrade");
        Long highId = getDynamicObjectFieldId(position, "highjobgrade");



        if (lowId.equals(0L) || highId.equals(0L)) {
            if(!rangeIdList.isEmpty())return rangeIdList;
            // With post pattern "2" the object itself is read as a job, supplying jobscm, jobclass
            // and jobfamily for the scheme lookup.
            if(HRStringUtils.equals(postpattern, "2")){
                rangeIdList = getJobScmIdGradeRangeIds( position);
                return rangeIdList;
            }

            // If no job is found, lowId and highId keep their zero values and the check below
            // returns the empty list.
            DynamicObject job = getJobByPosition(position);
            if(job!=null){
                lowId = getDynamicObjectFieldId(job, "lowjobgrade");
                highId = getDynamicObjectFieldId(job, "highjobgrade");
                if (lowId.equals(0L) || highId.equals(0L)) {
                    rangeIdList = getJobScmIdGradeRangeIds( job);
                    return rangeIdList;
                }
            }
        }
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "1");
        return rangeIdList;
    }

    /**
     * 职级
     */
    public static List<Long> getJobLevelF7Range(String postpattern,DynamicObject position) {

        // Level counterpart of getJobGradeF7Range(String, DynamicObject). It takes the same steps
        // with lowjoblevel and highjoblevel, uses getJobSelfJobLevelRange for the fallbacks and
        // passes type "2".
        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjoblevel");
        Long highId = getDynamicObjectFieldId(position, "highjoblevel");

        if (lowId.equals(0L) || highId.equals(0L)) {
            if(HRStringUtils.equals(postpattern, "2")){
                rangeIdList = getJobSelfJobLevelRange(position);
                return rangeIdList;
            }

            DynamicObject job = getJobByPosition(position);
            if(job!=null){
                lowId = getDynamicObjectFieldId(job, "lowjoblevel");
                highId = getDynamicObjectFieldId(job, "highjoblevel");
                if (lowId.equals(0L) || highId.equals(0L)) {
                    rangeIdList = getJobSelfJobLevelRange( job);
                    return rangeIdList;
                }
            }
        }

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "2");
        return rangeIdList;
    }




    /**
     * Grade ids for a job from its schemes. It first uses the hbjm_jobclassscm bounds for its job
     * class and scheme. Only when that list is empty does it read the job-family scheme's
     * jobgradescm entries.
     */
    @ExcludeGeneratedReport
    private static List<Long> getJobScmIdGradeRangeIds(DynamicObject job) {
        long jobScmId = job.getLong("jobscm.id");
        Long jobClassId = job.getLong("jobclass.id");
        //序列类返回
        List<Long> gradeRangeIdList = getJobGradeAndLevelFilterByJobScmIdsAndJobClass(jobClassId, jobScmId,"1");
        if (ObjectUtils.isEmpty(gradeRangeIdList)) {
            long jobFamilyId = job.getLong("jobfamily.id");
            gradeRangeIdList = getJobGradeFilterByJobScmIdsAndJobFamilyIds(Collections.singletonList(jobScmId), Collections.singletonList(jobFamilyId));
        }
        return gradeRangeIdList;
    }


    /**
     * Level mirror of getJobGradeF7Range(view), using the same job resolution order.
     */
    public static List<Long> getJobLevelF7Range(IFormView view) {
        List<Long> levelRangeIdList = handleJobLevelByPeJob(view);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");
        DynamicObject job = (DynamicObject) view.getModel().getValue(fieldKeyAJob);
        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        // As with grades, the scheme fallback runs only when a job exists and the position-based
        // list is null or empty.
        if (job != null && (levelRangeIdList == null || levelRangeIdList.isEmpty())) {
            levelRangeIdList = getJobSelfJobLevelRange(job);
        }
        return levelRangeIdList;
    }

    /**
     * Level mirror of getJobScmIdGradeRangeIds. It tries the job-class scheme with type "2" and
     * then the joblevelscm entries of the job-family scheme.
     */
    private static List<Long> getJobSelfJobLevelRange(DynamicObject job) {
        Long jobScmId = job.getLong("jobscm.id");
        Long jobClassId = job.getLong("jobclass.id");
        List<Long> levelRangeIdList = getJobGradeAndLevelFilterByJobScmIdsAndJobClass( jobClassId, jobScmId, "2");
        if (ObjectUtils.isEmpty(levelRangeIdList)) {
            Long jobfamilyId = job.getLong("jobfamily.id");
            levelRangeIdList = getJobLevelFilterByJobScmIdsAndJobFamilyIds(
                    Collections.singletonList(jobScmId), Collections.singletonList(jobfamilyId));
        }
        return levelRangeIdList;
    }

    /**
     * Row variant for tentryentity. The job comes from the row at currentRowIndex, which must be a
     * valid index into that collection. The position fallbacks, however, are read with the model's
     * getValue and no row index.
     */
    public static List<Long> getCollJobLevelF7Range(IFormView view, int currentRowIndex) {
        List<Long> levelRangeIdList = handleCollJobLevelByPeJob(view, currentRowIndex);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");
        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        DynamicObject job = entity.getDynamicObject(fieldKeyAJob);

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        // The scheme fallback replaces the row-based range only when that range is null or empty.
        if (job != null && (levelRangeIdList == null || levelRangeIdList.isEmpty())) {
            levelRangeIdList = getJobSelfJobLevelRange(job);
        }

        return levelRangeIdList;
    }


    /**
     * Grade mirror of getCollJobLevelF7Range, using the same row and fallback order.
     */
    public static List<Long> getCollJobGradeF7Range(IFormView view, int currentRowIndex) {
        List<Long> gradeRangeIdList = handleCollJobGradeByPeJob(view, currentRowIndex);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");
        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        DynamicObject job  = entity.getDynamicObject(fieldKeyAJob);

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job != null && (gradeRangeIdList == null || gradeRangeIdList.isEmpty())) {
            gradeRangeIdList = getJobScmIdGradeRangeIds(job);
        }

        return gradeRangeIdList;
    }


    //分录过滤
    public static List<Long> getJobLevelF7Range(IFormView view, int currentRowIndex) {
        // Rows come from dispatchsuspend on soecadm_completedisp and from dispbatchapprem on every
        // other form. The rest follows getCollJobLevelF7Range.
        List<Long> levelRangeIdList = handleJobLevelByPeJob(view, currentRowIndex);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");

        String entryName = "soecadm_completedisp".equals(view.getFormShowParameter().getFormId()) ? "dispatchsuspend" : "dispbatchapprem";

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity(entryName);
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        DynamicObject job = entity.getDynamicObject(fieldKeyAJob);

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job != null && (levelRangeIdList == null || levelRangeIdList.isEmpty())) {
            levelRangeIdList = getJobSelfJobLevelRange(job);
        }
        return levelRangeIdList;
    }


    //分录过滤
    public static List<Long> getJobGradeF7Range(IFormView view, int currentRowIndex) {
        // Grade mirror of the row-level method above, with the same entry choice.
        List<Long> gradeRangeIdList = handleJobGradeByPeJob(view, currentRowIndex);
        String fieldKeyAJob = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("2");

        String entryName = "soecadm_completedisp".equals(view.getFormShowParameter().getFormId()) ? "dispatchsuspend" : "dispbatchapprem";

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity(entryName);
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        DynamicObject job  = entity.getDynamicObject(fieldKeyAJob);


        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("1");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job == null) {
            String fieldKeyAPosition = PAGE_FIELD_MAP.get(view.getFormShowParameter().getFormId()).get("0");
            DynamicObject position = (DynamicObject) view.getModel().getValue(fieldKeyAPosition);
            job = getJobByPosition(position);
        }

        if (job != null && (gradeRangeIdList == null || gradeRangeIdList.isEmpty())) {
            gradeRangeIdList = getJobScmIdGradeRangeIds(job);
        }

        return gradeRangeIdList;
    }

    private static List<Long> handleJobGradeByPeJob(IFormView view, int currentRowIndex) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");
        String entryName = "soecadm_completedisp".equals(view.getFormShowParameter().getFormId()) ? "dispatchsuspend" : "dispbatchapprem";

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity(entryName);
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        // The post pattern is read from the row's "postpattern" field, not from the PAGE_FIELD_MAP
        // key "3".
        String aPostPattern = entity.getString("postpattern");

        DynamicObject position = null;

        if ("0".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAPosition);
        }

        if (ObjectUtils.isEmpty(position)) {
            position = entity.getDynamicObject(fieldKeyAJob);
        }else {
            // Unlike the header variant, a position without lowjobgrade is replaced by the row's
            // own job field, not by a job loaded from the position, so an empty job cell ends with
            // an empty list.
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjobgrade"))){
                position = entity.getDynamicObject(fieldKeyAJob);
            }
        }

        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjobgrade");
        Long highId = getDynamicObjectFieldId(position, "highjobgrade");

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "1");
        return rangeIdList;
    }

    /**
     * Level mirror of the dispatch row grade method. A position without lowjoblevel is also
     * replaced by the row's own job field rather than by a loaded job.
     */
    private static List<Long> handleJobLevelByPeJob(IFormView view, int currentRowIndex) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");
        String entryName = "soecadm_completedisp".equals(formId) ? "dispatchsuspend" : "dispbatchapprem";

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity(entryName);
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        String aPostPattern = entity.getString("postpattern");

        DynamicObject position = null;

        if ("0".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAPosition);
        }

        if (ObjectUtils.isEmpty(position)) {
            position = entity.getDynamicObject(fieldKeyAJob);
        }else {
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjoblevel"))){
                position = entity.getDynamicObject(fieldKeyAJob);
            }
        }

        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjoblevel");
        Long highId = getDynamicObjectFieldId(position, "highjoblevel");

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
        } else {
            rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "2");
        }
        return rangeIdList;
    }




    /**
     * Same steps as the dispatch row grade method, but on a tentryentity row with the post pattern
     * from its "tpostpattern" field.
     */
    private static List<Long> handleCollJobGradeByPeJob(IFormView view, int currentRowIndex) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        String aPostPattern = entity.getString("tpostpattern");

        DynamicObject position = null;
        if ("0".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAPosition);
        }

        if (ObjectUtils.isEmpty(position)) {
            position = entity.getDynamicObject(fieldKeyAJob);
        }else {
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjobgrade"))){
                position = entity.getDynamicObject(fieldKeyAJob);
            }
        }

        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjobgrade");
        Long highId = getDynamicObjectFieldId(position, "highjobgrade");

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "1");
        return rangeIdList;
    }

    /**
     * Level counterpart for tentryentity rows. Equal bounds give a single id, and different bounds
     * are expanded with type "2".
     */
    private static List<Long> handleCollJobLevelByPeJob(IFormView view, int currentRowIndex) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAstPosition = PAGE_FIELD_MAP.get(formId).get("0");
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");
        DynamicObject entity = aEntryEntity.get(currentRowIndex);
        String aPostPattern = entity.getString("tpostpattern");

        DynamicObject position = null;
        if ("0".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAstPosition);
        } else if ("1".equals(aPostPattern)) {
            position = entity.getDynamicObject(fieldKeyAPosition);
        }

        if (ObjectUtils.isEmpty(position)) {
            position = entity.getDynamicObject(fieldKeyAJob);
        }else {
            if (position!=null&&ObjectUtils.isEmpty(position.get("lowjoblevel"))){
                position = entity.getDynamicObject(fieldKeyAJob);
            }
        }

        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(position)) {
            return rangeIdList;
        }

        Long lowId = getDynamicObjectFieldId(position, "lowjoblevel");
        Long highId = getDynamicObjectFieldId(position, "highjoblevel");

        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
        } else {
            rangeIdList = PersonExternalService.getJobGradeAndLevelRange(lowId, highId, "2");
        }
        return rangeIdList;
    }

    /**
     * Loads the hbjm_jobhr record whose id is the position's job.id. A null position returns null
     * without a query.
     */
    private static DynamicObject getJobByPosition(DynamicObject positionDy) {
        if (positionDy == null) return null;
        Long jobId = positionDy.getLong("job.id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "=", jobId);
        Object job = serviceHelper.loadDynamicObject(idFilter);
        return (DynamicObject) job;
    }


}

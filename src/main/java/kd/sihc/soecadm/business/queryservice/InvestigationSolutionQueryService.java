/*
 * Reads investigation-plan records from soecadm_invsolution, either by plan id or by
 * appointment-registration id, each with a fixed field list. One group of methods uses query and
 * queryOne. The group with "Original" in its names passes caller-chosen fields and filters to
 * queryOriginalArray and queryOriginalOne. findInvestigationSolutionByAppRemIds builds on
 * listInvestigationSolutionObjsByAppRemIds and indexes the rows by registration id.
 */
package kd.sihc.soecadm.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 考查信息查询服务
 */
public class InvestigationSolutionQueryService {

    /**
     * Each service instance creates its own helper for soecadm_invsolution.
     */
    private final HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_invsolution");

    /**
     * 通过任免登记ID 获取 考察方案
     *
     * @param appRemRegId 任免登记ID
     * @return
     */
    public DynamicObject getInvestigationSolutionByAppRemId(Long appRemRegId) {
        // Filters on appremregid but does not select it, so callers cannot read the registration
        // id from this result.
        return helper.queryOne("id,activitystatus,invmethodoption,invstartdate,invenddate,invlocation,invleader,invmember,releasepreview,perpositionentity.appremid",
                new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
    }

    /**
     * 通过考察方案ID 获取 考察方案
     *
     * @param id 考察方案ID
     * @return
     */
    public DynamicObject getInvestigationSolutionById(Long id) {
        return helper.queryOne("id,activitystatus,invmethodoption,invstartdate,invenddate,invlocation,invleader,invmember,releasepreview,perpositionentity.appremid",
                new QFilter[]{new QFilter("id", "=", id)});
    }


    /**
     * 通过任免登记Ids 获取 考察方案
     *
     * @param appRemRegIds 任免登记IDs
     * @return
     */
    public Map<Long, DynamicObject> findInvestigationSolutionByAppRemIds(List<Long> appRemRegIds) {
        DynamicObject[] appRemObjs = listInvestigationSolutionObjsByAppRemIds(appRemRegIds);
        // Keys by appremregid, which the list query selects for this purpose. On duplicates the
        // first row wins: two plans for registration 7 leave only the first in the map.
        return Arrays.stream(appRemObjs).collect(Collectors.toMap(obj -> obj.getLong("appremregid"), Function.identity(), (k1, k2) -> k1));
    }

    /**
     * 通过任免登记Ids 获取 考察方案
     *
     * @param appRemRegIds 任免登记IDs
     * @return
     */
    public DynamicObject[] listInvestigationSolutionObjsByAppRemIds(List<Long> appRemRegIds) {
        // Unlike the single-record lookups, this field list includes appremregid, which the map
        // builder above needs.
        return helper.query("id,activitystatus,invmethodoption,invstartdate,invenddate,invlocation,invleader,invmember,releasepreview,appremregid,perpositionentity.appremid",
                new QFilter[]{new QFilter("appremregid", "in", appRemRegIds)});
    }


    /**
     * 通过考察方案Ids 获取 考察方案
     *
     * @param appRemRegIds 考察方案IDs
     * @return
     */
    public DynamicObject[] listInvestigationSolutionObjs(List<Long> appRemRegIds) {
        // Despite the parameter name, the filter is on the plan id. The field list adds name,
        // number, modify time, bill number and person to the usual plan fields.
        return helper.query("id,fullname,fullnumber,modifytime,billno,person,activitystatus,invmethodoption,invstartdate,invenddate,invlocation,invleader,invmember,releasepreview,appremregid,perpositionentity.appremid",
                new QFilter[]{new QFilter("id", "in", appRemRegIds)});
    }

    /**
     * 通过考察方案Ids 获取 事务型考察方案人员信息
     *
     * @param ids 考察方案IDs
     * @return
     */
    public DynamicObject[] listInvSolutionPersonName(List<Long> ids) {
        // Delegates to the generic overload, selecting only identifying and person fields.
        return listInvSolutionByOriginalArray("id,fullname,fullnumber,modifytime,billno,person",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 通过考察方案Ids 获取 事务型考察方案
     *
     * @param ids 考察方案IDs
     * @return
     */
    public DynamicObject[] listInvSolutionByOriginalArray(List<Long> ids) {
        // Selects only id, activity status and registration id.
        return listInvSolutionByOriginalArray("id,activitystatus,appremregid",
                new QFilter[]{new QFilter("id", "in", ids)});
    }


    /**
     * 通过考察方案ID 获取 事务型考察方案
     *
     * @param id 考察方案ID
     * @return
     */
    public DynamicObject getInvSolutionByOriginal(Long id) {
        // Delegates to the two-argument overload with a fixed field list that includes fullname
        // and appremregid.
        return getInvSolutionByOriginal("id,activitystatus,invmethodoption,invstartdate,invenddate,invlocation,fullname,invleader,invmember,releasepreview,appremregid,perpositionentity.appremid",
                new QFilter[]{new QFilter("id", "=", id)});
    }


    /**
     * 通过查询条件 查事务型考察方案
     *
     * @param queryFields
     * @param qFilters
     * @return
     */
    public DynamicObject[] listInvSolutionByOriginalArray(String queryFields, QFilter[] qFilters) {
        // Passes fields and filters straight to queryOriginalArray.
        return helper.queryOriginalArray(queryFields, qFilters);
    }

    /**
     * 通过查询条件 查事务型考察方案
     *
     * @param queryFields
     * @param qFilters
     * @return
     */
    public DynamicObject getInvSolutionByOriginal(String queryFields, QFilter[] qFilters) {
        // Passes fields and filters straight to queryOriginalOne.
        return helper.queryOriginalOne(queryFields, qFilters);
    }

}

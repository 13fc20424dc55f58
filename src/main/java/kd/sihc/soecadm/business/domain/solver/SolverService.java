/*
 * Reads and writes rows of the soecadm_solver entity through one HR helper. Rows are found either
 * by their own id or by appremregid, the application id they reference. SubCheckApplicationService
 * bridges between application ids and sub-check ids. Only one instance exists, created by the
 * holder class on the first getInstance call, and createActivity adds the row that later lookups
 * and checkRequired rely on.
 */
package kd.sihc.soecadm.business.domain.solver;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;

/**
 * @Description solicitor service
 */
public class SolverService {

    private SolverService() {

    }

    private static final Log LOGGER = LogFactory.getLog(SolverService.class);

    /**
     * Shared by every method: all queries, loads and saves target the soecadm_solver entity.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_solver");

    /**
     * Expects one solver row for acId. When there is none, null is returned.
     */
    public Long getSolVerIdByAppremregId(Long acId){
        DynamicObject result = HELPER.queryOne("id", new QFilter("appremregid", "=", acId));
        return result == null ? null : result.getLong("id");
    }

    public List<DynamicObject> getSolverByAppId(List<Long> appIds) {
        // Loads full rows rather than ids, so callers can read and set any field. An application
        // id with no solver row adds nothing to the result.
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("appremregid", "in", appIds)
        });
        return Arrays.asList(results);
    }

    public List<DynamicObject> getSolverById(List<Long> id) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", id)
        });
        return Arrays.asList(results);
    }

    public void update(List<DynamicObject> data) {
        HELPER.update(data.toArray(new DynamicObject[0]));
    }

    public List<Long> getSubCheckIdsByAcIds(List<Long> ids) {
        // Here ids are solver row ids. Each row's appremregid is collected, so two solvers of one
        // application yield that application id twice.
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", ids)
        });
        List<Long> appIds = Arrays.stream(results).map(res -> res.getLong("appremregid"))
                .collect(Collectors.toList());
        // 通过AppId 找 subcheckids
        return SubCheckApplicationService.getInstance().getSubCheckIdsByAppIds(appIds);
    }

    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        // Reverse of getSubCheckIdsByAcIds: sub-check ids resolve to application ids, and every
        // solver row that references one of them is returned.
        List<Long> appIds = SubCheckApplicationService.getInstance().getAppIds(subIds);
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("appremregid", "in", appIds)
        });
        return Arrays.asList(results);
    }

    // 生成动态对象
    public void createActivity(String fullName, String fullNumber, Long appId,
                               DynamicObject org) {
        // Creates at most one solver per application. When a row already exists for appId nothing
        // is written, so repeat calls leave the first row's name, number and org unchanged.
        DynamicObject dyn = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        if (null == dyn) {
            DynamicObject activity = HELPER.generateEmptyDynamicObject();
            activity.set("fullname", fullName);
            activity.set("fullnumber", fullNumber);
            activity.set("appremregid", appId);
            activity.set("org", org);
            HELPER.saveOne(activity);
        }
    }

    /**
     * Precondition: a solver row must exist for appId. A missing review date or a verifier
     * collection with no rows fails this check.
     */
    public boolean checkRequired(Long appId) {
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("appremregid", "=", appId));
        Date verDate = result.getDate("verdate");
        DynamicObjectCollection verifier = result.getDynamicObjectCollection("verifier");
        return verDate != null && verifier != null && !verifier.isEmpty();
    }

    /**
     * Holder idiom: the JVM initialises this class, and with it the single instance, on first
     * access. This makes creation lazy and thread-safe without locking.
     */
    private static class Instance {
        private static final SolverService solverService = new SolverService();
    }

    public static SolverService getInstance() {
        return Instance.solverService;
    }
}

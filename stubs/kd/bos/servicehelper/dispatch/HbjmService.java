// Stand-in for the hbjm job service: reads the job-family-in-scheme rows of the in-memory store
// (entity hbjm_jobfamilyscm: jobscm, jobfamily, joblevelscm, jobgradescm; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class HbjmService {

    static final String JOBFAMILYSCM = "hbjm_jobfamilyscm";

    private HbjmService() {
    }

    /** [jobScmIds, jobFamilyIds] -> the rows of those schemes and families (an empty list does not restrict). */
    public static Object getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(Object[] args) {
        List<Long> scmIds = Rows.ids(args[0]);
        List<Long> familyIds = Rows.ids(args[1]);
        return Rows.where(JOBFAMILYSCM, r -> Rows.current(r)
                        && (scmIds.isEmpty() || scmIds.contains(Rows.id(r.get("jobscm"))))
                        && (familyIds.isEmpty() || familyIds.contains(Rows.id(r.get("jobfamily")))))
                .toArray(new DynamicObject[0]);
    }
}

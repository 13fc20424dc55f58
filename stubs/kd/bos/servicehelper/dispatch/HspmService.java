// Stand-in for the hspm personnel-file service: reads the personnel-file rows of the in-memory store
// (entity hspm_ermanfile: depemp, cmpemp, org; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class HspmService {

    private HspmService() {
    }

    /** [depempIds] -> the current personnel files of those department employments. */
    public static Object getErmanFileByDepempId(Object[] args) {
        List<Long> depempIds = Rows.ids(args[0]);
        return Rows.where("hspm_ermanfile", r -> Rows.current(r) && depempIds.contains(Rows.id(r.get("depemp"))))
                .toArray(new DynamicObject[0]);
    }
}

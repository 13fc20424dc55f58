// Stand-in for the sibling module's template-management queries over the template-variable rows of the store.
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TempManageQueryService {

    /** Variables (fieldname, name) of the use scene: rows of {@code soebs_tempvariable}, a plain name of this stand-in. */
    public DynamicObject[] getTempVariables(Long useSceneId) {
        return new HRBaseServiceHelper("soebs_tempvariable")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("usescene", "=", useSceneId)});
    }
}

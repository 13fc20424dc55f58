// Stand-in for the sibling module's app-parameter reader: values from the parameter rows of the store.
package kd.sihc.soebs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppParamUtil {

    /** Entity of the parameter rows (fields app, org, paramkey, paramvalue); a plain name of this stand-in. */
    private static final String PARAM_ENTITY = "soebs_appparam";

    /**
     * Value of the app's parameter for the org. A row for the org wins over a row without org;
     * null when none is set.
     */
    public static Object getAppParam(String appNumber, Long orgId, String paramKey) {
        QFilter filter = new QFilter("app", "=", appNumber).and(new QFilter("paramkey", "=", paramKey));
        DynamicObject[] rows = new HRBaseServiceHelper(PARAM_ENTITY).loadDynamicObjectArray(new QFilter[]{filter});
        Object general = null;
        for (DynamicObject row : rows) {
            long rowOrg = row.getLong("org");
            if (orgId != null && rowOrg == orgId) {
                return row.get("paramvalue");
            }
            if (rowOrg == 0L && general == null) {
                general = row.get("paramvalue");
            }
        }
        return general;
    }
}

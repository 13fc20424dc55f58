// Stand-in for the sibling module's message-template lookup over the template rows of the store.
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgTemplateQueryService {

    /**
     * The template (entity {@code soebs_msgtemplate}, a plain name of this stand-in) with this id or
     * of this use scene ("usescene") for the org: a row of the org wins over a row without org;
     * null when none applies.
     */
    public static DynamicObject selectMsgTemplate(Long templateId, Long orgId) {
        QFilter filter = new QFilter("id", "=", templateId).or(new QFilter("usescene", "=", templateId));
        DynamicObject[] rows = new HRBaseServiceHelper("soebs_msgtemplate").loadDynamicObjectArray(new QFilter[]{filter});
        DynamicObject general = null;
        for (DynamicObject row : rows) {
            long rowOrg = row.getLong("org");
            if (orgId != null && rowOrg == orgId) {
                return row;
            }
            if (rowOrg == 0L && general == null) {
                general = row;
            }
        }
        return general;
    }
}

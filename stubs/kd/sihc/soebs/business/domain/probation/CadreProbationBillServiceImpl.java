// Stand-in for the sibling module's cadre probation bill service: stores one probation bill per call.
package kd.sihc.soebs.business.domain.probation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.util.CodeRuleService;

public class CadreProbationBillServiceImpl {

    /** Entity of the probation bills; a plain name of this stand-in. */
    private static final String ENTITY = "soebs_cadreprobation";

    /**
     * The map holds person, empperson, org, dispbillno and officeInfos (a list of maps); the
     * header takes the plain values and each office info becomes a row of "officeinfoentry".
     */
    @SuppressWarnings("unchecked")
    public void createCadreProbation(Map<String, Object> probation) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject bill = helper.generateEmptyDynamicObject();
        probation.forEach((key, value) -> {
            if (!(value instanceof Collection)) {
                bill.set(key.toLowerCase(), value);
            }
        });
        Object officeInfos = probation.get("officeInfos");
        if (officeInfos instanceof List) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("officeinfoentry");
            for (Map<String, Object> info : (List<Map<String, Object>>) officeInfos) {
                DynamicObject row = rows.addNew();
                info.forEach((key, value) -> {
                    if (!(value instanceof Collection)) {
                        row.set(key.toLowerCase(), value);
                    }
                });
            }
        }
        bill.set("billno", CodeRuleService.generateNumber(ENTITY));
        bill.set("billstatus", "A");
        bill.set("createtime", new Date());
        helper.saveOne(bill);
    }
}

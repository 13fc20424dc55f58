// Stand-in for the sibling module's appointment-editor record service: one stored record per bill.
package kd.sihc.soebs.business.application.service.appedirecord;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.common.util.StandInText;

public class AppEdiRecordApplication {

    /** Entity of the editor records (fields billid, content, modifytime); a plain name of this stand-in. */
    private static final String ENTITY = "soebs_appedirecord";

    /** Stores each person's editor data, replacing the record of the same bill. */
    public void saveOrUpdateAppEdiRecord(List<Person> persons) {
        if (persons == null) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        for (Person person : persons) {
            QFilter filter = new QFilter("billid", "=", person.getBillId());
            DynamicObject record = helper.loadDynamicObject(new QFilter[]{filter});
            if (record == null) {
                record = helper.generateEmptyDynamicObject();
                record.set("billid", person.getBillId());
            }
            record.set("content", StandInText.describe(person));
            record.set("modifytime", new Date());
            helper.saveOne(record);
        }
    }
}

// Stand-in for the sibling module's assignment lookup: primary assignments (hrpi_empposorgrel) of persons.
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /** Current primary assignments of the persons; each row also carries "person_id". */
    public DynamicObject[] queryMainPosByPersons(List<Long> personIds) {
        QFilter filter = new QFilter("person", "in", personIds)
                .and(new QFilter("isprimary", "=", "1"))
                .and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject row : rows) {
            row.set("person_id", row.getLong("person"));
        }
        return rows;
    }

    /** Name of the assignment's position, else of its standard position, else of its job. */
    public String getMainPosPosition(DynamicObject mainPos) {
        for (String field : new String[]{"position", "stdposition", "job"}) {
            DynamicObject ref = mainPos.getDynamicObject(field);
            if (ref != null && ref.getString("name") != null && !ref.getString("name").isEmpty()) {
                return ref.getString("name");
            }
        }
        return "";
    }
}

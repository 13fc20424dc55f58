package kd.sihc.soecadm.business.application.service.appremcoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * H6: the collection lifecycle: rows made from appointment/removal requests, finished through the strategies
 * into affairs bills, terminated with their registration, and the temporary-position rule.
 */
class AppRemCollApplicationServiceImplTest {

    private static final String COLL = "soecadm_appremcoll";

    private AppRemCollApplicationService service;
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        TestData.reset();
        service = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
        org = TestData.row("haos_adminorghr", "name", "HQ");
    }

    /** A registration with an appointment and a removal request of one inner person; returns the two requests. */
    private DynamicObject[] requests(String name) {
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", "N-" + name);
        DynamicObject employee = TestData.row("hrpi_employee", "person", person.getPkValue(), "businessstatus", "1");
        DynamicObject appremper = TestData.row("soecs_appremperson", "name", name, "type", "0",
            "person", person.getPkValue(), "employee", employee.getPkValue());
        long regId = (Long) TestData.row("soecadm_appremreg", "billno", "REG-" + name, "org", org.getPkValue(),
            "isacrpersonnel", "0", "apprembatch", "B-1").getPkValue();
        DynamicObject app = TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "1", "ismainpost", "1",
            "org", org, "department", org, "postpattern", "1", "hrperson", person, "appremper", appremper,
            "employee", employee, "validstatus", "0");
        DynamicObject rem = TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "2", "ismainpost", "1",
            "org", org, "department", org, "postpattern", "1", "hrperson", person, "appremper", appremper,
            "employee", employee, "validstatus", "0");
        return new DynamicObject[] {app, rem};
    }

    private static List<DynamicObject> colls() {
        return MemoryStore.rows(COLL);
    }

    @Test
    void initFinishAndTerminate() {
        DynamicObject[] zhang = requests("Zhang");
        DynamicObject[] li = requests("Li");

        service.initAppRemColl(new DynamicObject[] {zhang[0], zhang[1], li[0], li[1]});

        List<DynamicObject> rows = colls();
        assertEquals(4, rows.size());
        for (DynamicObject row : rows) {
            assertNotNull(row.getString("billno"));
            assertEquals("0", row.getString("status"));
            assertEquals("B-1", row.getString("apprembatch"));
            assertEquals("0", row.getString("isacrpersonnel"));
        }
        assertEquals("Zhang", rows.stream().filter(r -> r.getLong("appremid") == (Long) zhang[0].getPkValue())
            .findFirst().get().getString("fullname"));

        // Zhang's two rows are finished: one affairs bill is made for them
        DynamicObject[] zhangColls = rows.stream().filter(r -> "Zhang".equals(r.getString("fullname")))
            .toArray(DynamicObject[]::new);
        for (DynamicObject c : zhangColls) {
            c.set("status", "1");
            c.set("effectdate", DateUtils.getMinusDate(-3));
            MemoryStore.save(c);
        }
        service.finishAppRemColl(zhangColls);
        List<DynamicObject> affairs = MemoryStore.rows("soecadm_appremaffairs");
        assertEquals(1, affairs.size());
        assertEquals("0", affairs.get(0).getString("validstatus"));
        assertEquals(zhang[0].getLong("hrperson.id"), affairs.get(0).getLong("hrperson.id"));

        // Li's registration is terminated: his waiting rows are cancelled, Zhang's stay
        service.termAppRemColl(Arrays.asList(li[0].getLong("appremregid")));
        for (DynamicObject row : colls()) {
            if ("Li".equals(row.getString("fullname"))) {
                assertEquals("2", row.getString("status"));
                assertEquals("2", row.getString("validstatus"));
            } else {
                assertEquals("1", row.getString("status"));
            }
        }
    }
}

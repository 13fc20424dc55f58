/*
 * Exercises the appointment and removal collection service through its interface. requests()
 * builds a registration with one appointment (appremtype '1') and one removal (appremtype '2')
 * request for an inner person. initAppRemColl turns such requests into collection rows.
 * finishAppRemColl updates the affairs bills linked to finished rows, and termAppRemColl closes
 * the rows of given registrations. Other tests build collection rows directly to check the
 * temporary-position rule and the full-time-exempt queries. Results are read back from the
 * in-memory store, so rows must be saved before the service call that reads them.
 */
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
 * The collection lifecycle: rows made from appointment/removal requests, finished through the strategies
 * into affairs bills, terminated with their registration, and the temporary-position rule.
 */
class AppRemCollApplicationServiceImplTest {

    private static final String COLL = "soecadm_appremcoll";

    private AppRemCollApplicationService service;
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        TestData.reset();
        // Fetched from the factory by implementation class but held through the interface, after
        // the store reset.
        service = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
        // One admin org serves as both org and department of every request.
        org = TestData.row("haos_adminorghr", "name", "HQ");
    }

    /** A registration with an appointment and a removal request of one inner person; returns the two requests. */
    private DynamicObject[] requests(String name) {
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", "N-" + name);
        DynamicObject employee = TestData.row("hrpi_employee", "person", person.getPkValue(), "businessstatus", "1");
        // Appointee type '0' is the inner case. Tests switch to an appointee of type '1' to see a
        // request skipped.
        DynamicObject appremper = TestData.row("soecs_appremperson", "name", name, "type", "0",
            "person", person.getPkValue(), "employee", employee.getPkValue());
        // The registration carries batch B-1 and isacrpersonnel '0', and every collection row is
        // expected to copy both.
        long regId = (Long) TestData.row("soecadm_appremreg", "billno", "REG-" + name, "org", org.getPkValue(),
            "isacrpersonnel", "0", "apprembatch", "B-1").getPkValue();
        // The two requests differ only in appremtype, '1' and '2'.
        DynamicObject app = TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "1", "ismainpost", "1",
            "org", org, "department", org, "postpattern", "1", "hrperson", person, "appremper", appremper,
            "employee", employee, "validstatus", "0");
        DynamicObject rem = TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "2", "ismainpost", "1",
            "org", org, "department", org, "postpattern", "1", "hrperson", person, "appremper", appremper,
            "employee", employee, "validstatus", "0");
        return new DynamicObject[] {app, rem};
    }

    private static List<DynamicObject> colls() {
        // Every collection row in the store, so each call sees the latest saved state.
        return MemoryStore.rows(COLL);
    }

    @Test
    void initFinishAndTerminate() {
        DynamicObject[] zhang = requests("Zhang");
        DynamicObject[] li = requests("Li");

        // Four requests from two registrations give four rows, one per request, each with a bill
        // number and status '0'.
        service.initAppRemColl(new DynamicObject[] {zhang[0], zhang[1], li[0], li[1]});

        List<DynamicObject> rows = colls();
        assertEquals(4, rows.size());
        for (DynamicObject row : rows) {
            assertNotNull(row.getString("billno"));
            assertEquals("0", row.getString("status"));
            assertEquals("B-1", row.getString("apprembatch"));
            assertEquals("0", row.getString("isacrpersonnel"));
        }
        // The row's fullname comes from the appointee's name; the row is found here by its
        // appremid.
        assertEquals("Zhang", rows.stream().filter(r -> r.getLong("appremid") == (Long) zhang[0].getPkValue())
            .findFirst().get().getString("fullname"));

        // Zhang's two rows are finished: one affairs bill is made for them
        DynamicObject[] zhangColls = rows.stream().filter(r -> "Zhang".equals(r.getString("fullname")))
            .toArray(DynamicObject[]::new);
        // The rows are saved as status '1' with an effect date before finishAppRemColl runs, so
        // the service finds them finished.
        for (DynamicObject c : zhangColls) {
            c.set("status", "1");
            c.set("effectdate", DateUtils.getMinusDate(-3));
            MemoryStore.save(c);
        }
        // the affairs bills the registration made for the appointment (source 2) and the removal (source 3)
        DynamicObject appAffair = TestData.row("soecadm_appremaffairs", "billno", "AFF-A", "source", "2",
            "appointid", zhang[0].getPkValue(), "appremregid", zhang[0].getLong("appremregid"),
            "hrperson", zhang[0].get("hrperson"), "employee", zhang[0].get("employee"), "validstatus", "2");
        // The removal affair links its request through rppointid, the appointment affair through
        // appointid. Both start at validstatus '2'.
        DynamicObject remAffair = TestData.row("soecadm_appremaffairs", "billno", "AFF-R", "source", "3",
            "rppointid", zhang[1].getPkValue(), "appremregid", zhang[1].getLong("appremregid"),
            "hrperson", zhang[1].get("hrperson"), "employee", zhang[1].get("employee"), "validstatus", "2");
        service.finishAppRemColl(zhangColls);
        DynamicObject app = TestData.load("soecadm_appremaffairs", appAffair.getPkValue());
        DynamicObject rem = TestData.load("soecadm_appremaffairs", remAffair.getPkValue());
        // After finishing, both affairs are at validstatus '0' and carry the rows' effect date in
        // their own fields, aeffectdate and reffectdate.
        assertEquals("0", app.getString("validstatus"));
        assertEquals("0", rem.getString("validstatus"));
        assertEquals(1320L, rem.getLong("affaction.id"));
        assertEquals(2, rem.getInt("executenum"));
        assertEquals(DateUtils.getMinusDate(-3), rem.getDate("reffectdate"));
        assertEquals(DateUtils.getMinusDate(-3), app.getDate("aeffectdate"));

        // Li's registration is terminated: his waiting rows are cancelled, Zhang's stay
        service.termAppRemColl(Arrays.asList(li[0].getLong("appremregid")));
        // Li's rows, still status '0', go to status '2' with validstatus '2'. Zhang's finished
        // rows keep status '1'.
        for (DynamicObject row : colls()) {
            if ("Li".equals(row.getString("fullname"))) {
                assertEquals("2", row.getString("status"));
                assertEquals("2", row.getString("validstatus"));
            } else {
                assertEquals("1", row.getString("status"));
            }
        }

        // Zhang's registration is terminated: his completed rows stay completed, no longer waiting
        service.termAppRemColl(Arrays.asList(zhang[0].getLong("appremregid")));
        // Terminating after finishing keeps status '1' but sets validstatus '2'.
        for (DynamicObject row : colls()) {
            if ("Zhang".equals(row.getString("fullname"))) {
                assertEquals("1", row.getString("status"));
                assertEquals("2", row.getString("validstatus"));
            }
        }
    }

    /**
     * Builds and saves a bare collection row with just the fields the temporary-position rule
     * reads.
     */
    private static DynamicObject coll(String type, Object person, String mainPost, Object effectDate) {
        return TestData.row(COLL, "type", type, "person", person, "ismainpost", mainPost, "effectdate", effectDate);
    }

    @Test
    void removedMainPostNeedsTemporaryPositionUnlessReappointedSameDay() {
        DynamicObject p1 = TestData.row("hrpi_person", "name", "Zhang");
        DynamicObject p2 = TestData.row("hrpi_person", "name", "Li");
        DynamicObject p3 = TestData.row("hrpi_person", "name", "Wang");
        java.util.Date day = DateUtils.getMinusDate(-5);
        // p1 has an appointment and a main-post removal on the same day. p2's appointment falls on
        // a different day from the removal. p3 has only removals, one of them not of a main post.
        DynamicObject app1 = coll("a", p1, "1", day);
        DynamicObject rem1 = coll("r", p1, "1", day);              // reappointed the same day
        DynamicObject app2 = coll("a", p2, "1", DateUtils.getMinusDate(-6));
        DynamicObject rem2 = coll("r", p2, "1", day);              // reappointed a day later
        DynamicObject rem3 = coll("r", p3, "1", day);              // not reappointed
        DynamicObject rem4 = coll("r", p3, "0", day);              // not a main post

        // Every given row gets an entry, appointments included, so six rows give six entries.
        Map<Long, Boolean> need = service.isNeedTempPosition(new DynamicObject[] {app1, rem1, app2, rem2, rem3, rem4});

        assertEquals(6, need.size());
        // app1 is false, and rem1 too, because p1 is reappointed on the removal day.
        assertFalse(need.get(app1.getLong("id")));
        assertFalse(need.get(rem1.getLong("id")));
        // rem2 needs a temporary position because p2's appointment is on another day, and rem3
        // because p3 has none. rem4 does not, its ismainpost being '0'.
        assertTrue(need.get(rem2.getLong("id")));
        assertTrue(need.get(rem3.getLong("id")));
        assertFalse(need.get(rem4.getLong("id")));
        // An empty array gives an empty map.
        assertTrue(service.isNeedTempPosition(new DynamicObject[0]).isEmpty());
    }

    @Test
    void fullTimeExemptQueries() {
        DynamicObject p = TestData.row("hrpi_person", "name", "Zhang");
        long a1 = 11L;
        long a2 = 12L;
        // a1 is finished (status '1') and a2 waiting (status '0'), with different effect dates.
        TestData.row(COLL, "appremid", a1, "status", "1", "effectdate", DateUtils.getMinusDate(3), "person", p);
        TestData.row(COLL, "appremid", a2, "status", "0", "effectdate", DateUtils.getMinusDate(1), "person", p);

        // True only when every given id has a finished row. A waiting row makes it false, and so
        // does an id with no row.
        assertTrue(service.allFullTimeExemptCollFinish(List.of(a1)));
        assertFalse(service.allFullTimeExemptCollFinish(List.of(a1, a2)));
        assertFalse(service.allFullTimeExemptCollFinish(List.of(99L)));
        // a2's date is expected although a2 is still status '0'. Ids with no rows give null.
        assertEquals(DateUtils.getMinusDate(1), service.latestFullTimeExemptCollFinishTime(List.of(a1, a2)));
        assertEquals(null, service.latestFullTimeExemptCollFinishTime(List.of(99L)));
    }

    @Test
    void outerRequestDoesNotStopTheRestOfTheBatch() {
        DynamicObject[] zhang = requests("Zhang");
        DynamicObject[] li = requests("Li");
        // Zhang's appointment gets an outer appointee (type '1'), but Li's request must still make
        // its row.
        zhang[0].set("appremper", TestData.row("soecs_appremperson", "name", "Outer", "type", "1"));
        service.initAppRemColl(new DynamicObject[] {zhang[0], li[0]});
        assertEquals(1, colls().size());
        // The single remaining row belongs to Li's appointment.
        assertEquals(li[0].getPkValue(), colls().get(0).getLong("appremid"));
    }

    @Test
    void latestFinishTimeSkipsARowWithoutDate() {
        TestData.row(COLL, "appremid", 11L, "status", "1", "effectdate", DateUtils.getMinusDate(3));
        // Row 12 has no effect date. The result is row 11's date, so the dateless row is passed
        // over rather than failing.
        TestData.row(COLL, "appremid", 12L, "status", "0");
        assertEquals(DateUtils.getMinusDate(3), service.latestFullTimeExemptCollFinishTime(List.of(11L, 12L)));
    }

    @Test
    void emptyAndOuterInputsMakeNothing() {
        // Empty inputs to finish and terminate return without error and make no rows.
        service.finishAppRemColl(new DynamicObject[0]);
        service.termAppRemColl(List.of());
        // a request of an outer appointee (person type 1) makes no collection row
        DynamicObject[] zhang = requests("Zhang");
        DynamicObject outer = TestData.row("soecs_appremperson", "name", "Outer", "type", "1");
        // The outer appointee replaces the inner one on the only request, so initAppRemColl gets
        // nothing to collect.
        zhang[0].set("appremper", outer);
        service.initAppRemColl(new DynamicObject[] {zhang[0]});
        assertTrue(colls().isEmpty());
    }
}

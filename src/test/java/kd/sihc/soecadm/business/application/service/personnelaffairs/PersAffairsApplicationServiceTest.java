/*
 * Tests PersAffairsApplicationService, taken from ServiceFactory, against rows in MemoryStore. It
 * covers the overlap check over hpfs_chgrecord rows, the change notice and stop that write
 * operation logs and change records, and the effect flow that ends in sync results, coordination
 * notices and published messages. The public static helpers person, affairsBill, registeredBill,
 * log and record build and find those rows. Tests pair log operation type "1010" with notice,
 * "1040" with stop and "1020" with effect. Each test starts from TestData.reset, so row counts
 * start from an empty store.
 */
package kd.sihc.soecadm.business.application.service.personnelaffairs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.PrompConstants;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The cross-process check, the change notice and stop, and making a change effective end to end
 * (personChangeEffect publishes to the change service, whose stand-in answers on the effect callback queue).
 */
public class PersAffairsApplicationServiceTest {

    /**
     * Table of operation logs; log searches it by affbillid and operatetype.
     */
    public static final String LOG = "soecadm_peraffairsinfo";
    /**
     * Table of change records; record searches it by billid, and the overlap check reads its
     * depemp, actionid, billno and status.
     */
    public static final String RECORD = "hpfs_chgrecord";

    private PersAffairsApplicationService service;

    @BeforeEach
    void setUp() {
        TestData.reset();
        // A new service is fetched for each test after the store is reset.
        service = ServiceFactory.getService(PersAffairsApplicationService.class);
    }

    /** One person with employee, employment and company employment; returns {person, employee, depemp, cmpemp}. */
    public static DynamicObject[] person(String name) {
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", name);
        DynamicObject employee = TestData.row("hrpi_employee", "person", person.getPkValue(), "businessstatus", "1");
        DynamicObject depemp = TestData.row("hrpi_depemp", "person", person.getPkValue(), "employee", employee.getPkValue());
        DynamicObject cmpemp = TestData.row("hrpi_cmpemp", "person", person.getPkValue(), "employee", employee.getPkValue());
        // Index 0 is the person, 1 the employee, 2 the employment (depemp) and 3 the company
        // employment. Change records and coordination notices are matched on depemp.
        return new DynamicObject[] {person, employee, depemp, cmpemp};
    }

    /** An affairs bill of the person, waiting to take effect today. */
    public static DynamicObject affairsBill(String billNo, DynamicObject[] p, long actionId) {
        // An action already stored under this id is reused. Otherwise one is created with its own
        // category. Two bills with action 1330 therefore share one action row.
        DynamicObject action = MemoryStore.find("hbss_chgaction", actionId);
        if (action == null) {
            DynamicObject category = TestData.row("hbss_chgcategory", "name", "category of " + actionId);
            action = TestData.row("hbss_chgaction", "id", actionId, "name", "action " + actionId,
                "chgcategory", category.getPkValue());
        }
        // validstatus "0" and affresult "0" mark the bill as not yet effective and not yet synced.
        // The company employment goes into cmpempout.
        return TestData.row("soecadm_appremaffairs", "billno", billNo, "hrperson", p[0].getPkValue(),
            "employee", p[1].getPkValue(), "depemp", p[2].getPkValue(), "cmpempout", p[3].getPkValue(),
            "affaction", action.getPkValue(), "validstatus", "0", "affresult", "0", "source", "1",
            "aeffectdate", DateUtils.getTodayStartDate());
    }

    public static DynamicObject log(Object billId, String operation) {
        // Returns the first log with this bill id and operation type, or null. billId must be a
        // Long key, or the cast fails.
        return MemoryStore.rows(LOG).stream()
            .filter(r -> r.getLong("affbillid") == (Long) billId && operation.equals(r.getString("operatetype")))
            .findFirst().orElse(null);
    }

    public static DynamicObject record(Object billId) {
        // Returns null when no change record was written for the bill, which the refusal test
        // relies on.
        return MemoryStore.rows(RECORD).stream().filter(r -> r.getLong("billid") == (Long) billId)
            .findFirst().orElse(null);
    }

    private static CrossValidateParamDto check(DynamicObject[] p, String billNo) {
        CrossValidateParamDto dto = new CrossValidateParamDto();
        dto.setPersonId(String.valueOf(p[0].getPkValue()));
        dto.setPersonName(p[0].getString("name"));
        dto.setEmployeeId(String.valueOf(p[1].getPkValue()));
        dto.setDepEmpId(String.valueOf(p[2].getPkValue()));
        // The bill type fills the {2} slot of the quit prompt, giving "appointment is blocked".
        dto.setBillType("appointment");
        dto.setBillNo(billNo);
        return dto;
    }

    @Test
    void overlapCheckReportsOtherChangesInFlight() {
        DynamicObject[] zhang = person("Zhang");
        DynamicObject[] li = person("Li");
        // {0} is the person's name and {1} the other bill's number. For Zhang and Q-1 this gives
        // "Zhang has quit bill Q-1, appointment is blocked".
        TestData.row("hrcs_prompt", "id", PrompConstants.QUIT_PROMPFID, "content", "{0} has quit bill {1}, {2} is blocked");
        TestData.row("hrcs_prompt", "id", PrompConstants.RETIRE_PROMPFID, "content", "{0} retires by {1}");
        // Zhang: a quit (may be ignored), a retirement (blocks), an onboarding (no prompt) and a finished quit.
        TestData.row(RECORD, "depemp", zhang[2].getPkValue(), "actionid", "101020", "billno", "Q-1", "status", "0",
            "crossvalidres", "0");
        // Retirement R-1 is in flight too and is expected as an error message.
        TestData.row(RECORD, "depemp", zhang[2].getPkValue(), "actionid", "1200", "billno", "R-1", "status", "0");
        TestData.row(RECORD, "depemp", zhang[2].getPkValue(), "actionid", "1010", "billno", "O-1", "status", "0");
        // Status "1" means finished, so Q-0 is not reported.
        TestData.row(RECORD, "depemp", zhang[2].getPkValue(), "actionid", "1020", "billno", "Q-0", "status", "1");
        // Li: only the asking bill itself is in flight.
        TestData.row(RECORD, "depemp", li[2].getPkValue(), "actionid", "1020", "billno", "A-2", "status", "0");

        // One result is expected per input, in input order.
        List<CrossValidateResDto> res = service.personOverlapCheck(Arrays.asList(check(zhang, "A-1"), check(li, "A-2")));

        assertEquals(2, res.size());
        assertEquals("A-1", res.get(0).getBillNo());
        assertEquals("Zhang", res.get(0).getPersonName());
        // Zhang gets two messages, warn (Q-1) before error (R-1); O-1 has no prompt row and gives
        // none.
        assertEquals(2, res.get(0).getMsgs().size());
        assertEquals("warn", res.get(0).getMsgs().get(0).getMsgType());
        assertEquals("Zhang has quit bill Q-1, appointment is blocked", res.get(0).getMsgs().get(0).getMsgInfo());
        assertEquals("error", res.get(0).getMsgs().get(1).getMsgType());
        assertEquals("Zhang retires by R-1", res.get(0).getMsgs().get(1).getMsgInfo());
        assertEquals("Li", res.get(1).getPersonName());
        assertTrue(res.get(1).getMsgs().isEmpty());
        // no bill to check: nothing to report
        assertTrue(service.personOverlapCheck(List.of()).isEmpty());
    }

    @Test
    void noticeAndStopAreLoggedAndAnsweredByTheChangeService() {
        DynamicObject[] zhang = person("Zhang");
        DynamicObject[] li = person("Li");
        // Different action ids (1330 and 1310) both go through the notice.
        DynamicObject b1 = affairsBill("AFF-1", zhang, 1330L);
        DynamicObject b2 = affairsBill("AFF-2", li, 1310L);

        // Each bill gets a notice log "1010" with affstatus "1" and a change record with status
        // "0" on its employment.
        List<PerChgResDto> res = service.personChangeNotice(new DynamicObject[] {b1, b2});

        assertEquals(2, res.size());
        assertTrue(res.get(0).isBoolenRes());
        assertEquals("AFF-1", res.get(0).getBillNo());
        assertEquals(String.valueOf(b2.getPkValue()), res.get(1).getBillId());
        assertEquals("1", log(b1.getPkValue(), "1010").getString("affstatus"));
        assertEquals("1", log(b2.getPkValue(), "1010").getString("affstatus"));
        assertEquals("AFF-1", log(b1.getPkValue(), "1010").getString("affbillno"));
        assertEquals("0", record(b1.getPkValue()).getString("status"));
        assertEquals(zhang[2].getPkValue(), record(b1.getPkValue()).getLong("depemp"));

        // Only b1 is stopped. Its stop log "1040" gets affstatus "1" and its record status "2",
        // while b2's record stays "0".
        res = service.personChangeStop(new DynamicObject[] {b1});
        assertTrue(res.get(0).isBoolenRes());
        assertEquals("1", log(b1.getPkValue(), "1040").getString("affstatus"));
        assertEquals("2", record(b1.getPkValue()).getString("status"));
        assertEquals("0", record(b2.getPkValue()).getString("status"));
    }

    /** A registration with its appointment and removal rows, a collection row for each, and its affairs bill. */
    public static DynamicObject registeredBill(String billNo, DynamicObject[] p) {
        DynamicObject org = TestData.row("haos_adminorghr", "name", "Dept " + billNo);
        // Registration, appointment (type "1") and removal (type "2") share one department, so the
        // bill's adepartment and rdepartment match it.
        long regId = (Long) TestData.row("soecadm_appremreg", "billno", "REG-" + billNo, "org", org.getPkValue(),
            "appremstatus", "1").getPkValue();
        long appId = (Long) TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "1",
            "validstatus", "0", "postpattern", "1", "department", org.getPkValue(), "person", p[0].getPkValue(),
            "employee", p[1].getPkValue()).getPkValue();
        long remId = (Long) TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "2",
            "validstatus", "0", "postpattern", "1", "department", org.getPkValue(), "person", p[0].getPkValue(),
            "employee", p[1].getPkValue()).getPkValue();
        // Each appointment or removal starts with one collection row with syncstatus "1" and
        // validstatus "0". The effect test expects the appointment's row to end at "2" and "1".
        TestData.row("soecadm_appremcoll", "appremid", appId, "validstatus", "0", "syncstatus", "1");
        TestData.row("soecadm_appremcoll", "appremid", remId, "validstatus", "0", "syncstatus", "1");
        DynamicObject bill = affairsBill(billNo, p, 1330L);
        bill.set("appremregid", regId);
        bill.set("appointid", appId);
        bill.set("rppointid", remId);
        bill.set("adepartment", org.getPkValue());
        bill.set("rdepartment", org.getPkValue());
        bill.set("apostpattern", "1");
        bill.set("executenum", 1);
        // The bill is saved after its links are set and reloaded, so the test holds what the store
        // has.
        MemoryStore.save(bill);
        return TestData.load("soecadm_appremaffairs", bill.getPkValue());
    }

    @Test
    void effectRunsThroughTheChangeServiceToTheCallback() {
        DynamicObject[] zhang = person("Zhang");
        DynamicObject[] li = person("Li");
        DynamicObject b1 = registeredBill("AFF-1", zhang);
        DynamicObject b2 = registeredBill("AFF-2", li);

        // Counting first makes the later check relative to whatever was already published.
        int published = HRProducerServiceHelper.getPublished().size();
        List<PerChgResDto> res = service.personChangeEffect(new DynamicObject[] {b1, b2});

        assertEquals(2, res.size());
        assertTrue(res.get(0).isBoolenRes() && res.get(1).isBoolenRes());
        for (DynamicObject b : new DynamicObject[] {b1, b2}) {
            DynamicObject bill = TestData.load("soecadm_appremaffairs", b.getPkValue());
            assertEquals("1", bill.getString("validstatus"), "bill done");
            // validstatus "1" and affresult "2" mark the bill as effective and synced.
            // anewdepempid is expected to equal the bill's own employment id.
            assertEquals("2", bill.getString("affresult"), "sync success");
            assertEquals(b.getLong("depemp.id"), bill.getLong("anewdepempid"));
            assertEquals("1", log(b.getPkValue(), "1020").getString("affstatus"));
            DynamicObject rec = record(b.getPkValue());
            assertEquals("1", rec.getString("status"));
            for (DynamicObject coll : MemoryStore.rows("soecadm_appremcoll")) {
                if (coll.getLong("appremid") == b.getLong("appointid")) {
                    assertEquals("2", coll.getString("syncstatus"));
                    assertEquals("1", coll.getString("validstatus"));
                }
            }
        }
        // Every appointment and removal row and every registration is expected to become valid
        // ("1").
        for (DynamicObject appRem : MemoryStore.rows("soecadm_apprem")) {
            assertEquals("1", appRem.getString("validstatus"));
        }
        for (DynamicObject reg : MemoryStore.rows("soecadm_appremreg")) {
            assertEquals("1", reg.getString("validstatus"));
        }
        // the person-sync message and the coordination notices of the callback's last steps
        assertEquals(published + 2, HRProducerServiceHelper.getPublished().size());
        List<DynamicObject> notices = MemoryStore.rows("soebs_coordinatelog");
        assertEquals(4, notices.size());
        assertTrue(notices.stream().anyMatch(n -> n.getLong("depemp") == li[2].getLong("id")
            && n.getLong("person") == li[0].getLong("id") && "3".equals(n.getString("eventsource"))));
    }

    @Test
    void changeServiceRefusalMarksTheLogFailed() {
        DynamicObject[] zhang = person("Zhang");
        // This bill has no person, and its action is stored directly under id 1330.
        DynamicObject noPerson = TestData.row("soecadm_appremaffairs", "billno", "AFF-3", "affaction",
            TestData.row("hbss_chgaction", "id", 1330L, "name", "a").getPkValue());
        // affairsBill finds action 1330 already stored and reuses it rather than adding another.
        DynamicObject never = affairsBill("AFF-4", zhang, 1330L);

        service.personChangeNotice(new DynamicObject[] {noPerson});
        DynamicObject failed = log(noPerson.getPkValue(), "1010");
        // A refused notice logs affstatus "2" with a tag naming the missing person, and no change
        // record is written.
        assertEquals("2", failed.getString("affstatus"));
        assertTrue(failed.getString("affairsinfo_tag").contains("no person"));
        assertNull(record(noPerson.getPkValue()));

        // stopping a change that was never noticed
        service.personChangeStop(new DynamicObject[] {never});
        // Stopping a bill that was never noticed is logged as failed ("2").
        assertEquals("2", log(never.getPkValue(), "1040").getString("affstatus"));
    }
}

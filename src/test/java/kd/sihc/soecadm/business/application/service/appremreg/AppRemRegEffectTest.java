/*
 * Tests how effect dates, pending-effect data, mobilisation posts and dispatch dates flow from the
 * registration service into the stored items, the entry rows and the affairs bills. Each test
 * starts from one saved registration that has one appointment entry row and one removal entry row.
 * It also has two soecadm_apprem items, one linked to each row. Test data is seeded into the
 * in-memory store before any service call. The tests then reload the rows to check what was
 * written. Dates come from DateUtils.getMinusDate. In the comments and names used here, negative
 * arguments give dates still ahead and zero or positive ones give dates already reached.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Effect, pending-effect and mobilisation updates of registrations.
 */
class AppRemRegEffectTest {

    /**
     * The service is taken from ServiceFactory rather than built with new.
     */
    private final AppRemRegApplicationService service = ServiceFactory.getService(AppRemRegApplicationService.class);

    private DynamicObject person;
    private DynamicObject employee;
    private DynamicObject depemp;
    private DynamicObject org;
    private DynamicObject position;
    /**
     * These are ids of the saved registration, its two entry rows and the two items. They are set
     * again in every seed so that each test can load the rows it needs.
     */
    private long reg;
    private long aEntry;
    private long rEntry;
    private long appItem;
    private long remItem;

    @BeforeEach
    void seed() {
        TestData.reset();
        person = TestData.row("hrpi_person", "name", "Zhou");
        employee = TestData.row("hrpi_employee", "person", person, "businessstatus", "1");
        depemp = TestData.row("hrpi_depemp", "employee", employee);
        org = TestData.row("haos_adminorghr", "name", "Dept");
        position = TestData.row("hbpm_positionhr", "name", "Head");
        DynamicObject category = TestData.row("hpfs_chgcategory", "name", "Appointment");
        // Three change-action rows with fixed ids are seeded under one category before each test.
        for (long action : new long[]{1310L, 1320L, 1330L}) {
            TestData.row("hpfs_chgaction", "id", action, "name", "Action " + action, "chgcategory", category);
        }
        // The bill is only built here. Its entry rows are added first, and then it is saved once,
        // so the header and both rows are stored together.
        DynamicObject bill = TestData.build("soecadm_appremreg", "billno", "E-1", "appremtype", "0",
                "appremstatus", "B", "employee", employee, "hrperson", person, "depemp", depemp, "org", org);
        aEntry = TestData.entry(bill, "aentryentity", "aorg", org, "aposition", position).getLong("id");
        TestData.entry(bill, "rentryentity", "rorg", org);
        reg = (Long) MemoryStore.save(bill);
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // The entry ids are read again from the stored bill, so the fields hold the ids the rows
        // have after the save. Items and affairs link to those ids.
        aEntry = stored.getDynamicObjectCollection("aentryentity").get(0).getLong("id");
        rEntry = stored.getDynamicObjectCollection("rentryentity").get(0).getLong("id");
        // The appointment item, of type "1", marked as a main post, points at the appointment
        // entry row. The removal item, of type "2", not a main post, points at the removal entry
        // row.
        appItem = TestData.row("soecadm_apprem", "appremregid", reg, "appremregentid", aEntry, "appremtype", "1",
                "employee", employee, "ismainpost", "1").getLong("id");
        remItem = TestData.row("soecadm_apprem", "appremregid", reg, "appremregentid", rEntry, "appremtype", "2",
                "employee", employee, "ismainpost", "0").getLong("id");
    }

    /**
     * Every info made here carries the same dispatch batch number, "DB-9", so its arrival on an
     * affairs bill can be checked.
     */
    private static EffectInfo info(long appRemId, Date date) {
        EffectInfo info = new EffectInfo();
        info.setAppRemId(appRemId);
        info.setEffectDate(date);
        info.setDisBatchNumber("DB-9");
        return info;
    }

    @Test
    void effectDateReachesItemsAndEntryRows() {
        Date date = DateUtils.getMinusDate(-10);
        // Both items belong to the same registration and are sent in one call.
        service.updateEffectDateInfo(List.of(info(appItem, date), info(remItem, date)));

        assertEquals(date, TestData.load("soecadm_apprem", appItem).getDate("effectdate"));
        assertEquals(date, TestData.load("soecadm_apprem", remItem).getDate("effectdate"));
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // The appointment entry row takes the date in its own actual-effect-date field.
        assertEquals(date, stored.getDynamicObjectCollection("aentryentity").get(0).getDate("aacteffdate"));
        // only the first info of a bill is written to its row
        assertNull(stored.getDynamicObjectCollection("rentryentity").get(0).getDate("racteffdate"));
    }

    @Test
    void pendingEffectUpdatesAffairsAndExecutesDueOnes() {
        // The appointment affairs bill reaches the appointment item through appointid. The removal
        // affairs bill reaches the removal item through rppointid. Both start with validstatus "0"
        // and affresult "0".
        long mainApp = TestData.row("soecadm_appremaffairs", "appremregid", reg, "appointid", appItem,
                "isamainpost", "1", "employee", employee, "hrperson", person, "validstatus", "0", "depemp", depemp,
                "affresult", "0", "billno", "E-1").getLong("id");
        long partRem = TestData.row("soecadm_appremaffairs", "appremregid", reg, "rppointid", remItem,
                "isrmainpost", "0", "employee", employee, "hrperson", person, "validstatus", "0", "depemp", depemp,
                "affresult", "0", "billno", "E-1").getLong("id");
        // One position description is shared by both infos, so any position fields on the
        // registration can only come from it.
        PositionInfo pos = new PositionInfo();
        pos.setCompany(org.getLong("id"));
        pos.setOrg(org.getLong("id"));
        pos.setPostPattern("1");
        pos.setPosition(position.getLong("id"));
        // The due info has a date already reached, and the later one has a date thirty days ahead.
        EffectInfo due = info(appItem, DateUtils.getMinusDate(1));
        due.setPositionInfo(pos);
        EffectInfo later = info(remItem, DateUtils.getMinusDate(-30));
        later.setPositionInfo(pos);

        service.updatePendingEffectInfo(List.of(due, later));

        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // The pending position and post pattern are copied onto the registration header.
        assertEquals(position.getLong("id"), stored.getLong("pposition"));
        assertEquals("1", stored.getString("ppostpattern"));
        DynamicObject app = TestData.load("soecadm_appremaffairs", mainApp);
        // The appointment bill takes the effect date and the batch number in its a-prefixed
        // fields. The removal bill takes its date in reffectdate.
        assertEquals(due.getEffectDate(), app.getDate("aeffectdate"));
        assertEquals("DB-9", app.getString("adispbatchnum"));
        DynamicObject rem = TestData.load("soecadm_appremaffairs", partRem);
        assertEquals(later.getEffectDate(), rem.getDate("reffectdate"));
        // the due bill went to the core HR effect, the later one did not
        assertTrue(MemoryStore.rows("soecadm_peraffairsinfo").stream()
                .anyMatch(r -> r.getLong("affbillid") == mainApp));
        assertTrue(MemoryStore.rows("soecadm_peraffairsinfo").stream()
                .noneMatch(r -> r.getLong("affbillid") == partRem));
    }

    @Test
    void pendingEffectWithoutPositionWritesTheDatesOnly() {
        Date date = DateUtils.getMinusDate(-5);
        // This info has no position description.
        service.updatePendingEffectInfo(List.of(info(remItem, date)));

        assertEquals(date, TestData.load("soecadm_apprem", remItem).getDate("effectdate"));
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        assertEquals(date, stored.getDynamicObjectCollection("rentryentity").get(0).getDate("racteffdate"));
        // With no position sent, the header's post pattern is never written and reads back as an
        // empty string.
        assertEquals("", stored.getString("ppostpattern"));
    }

    /**
     * Builds the mobilisation data for a registration, with the same company, org, position and
     * pattern as the other tests, plus the actual transfer date.
     */
    private PositionInfo mobilisation(long regId, Date transferDate) {
        PositionInfo pos = new PositionInfo();
        pos.setAppRemRegId(regId);
        pos.setCompany(org.getLong("id"));
        pos.setOrg(org.getLong("id"));
        pos.setPostPattern("1");
        pos.setPosition(position.getLong("id"));
        pos.setActTranDate(transferDate);
        return pos;
    }

    /**
     * Finds the registration's affairs bill with source "1". orElseThrow fails the test when the
     * service made none.
     */
    private DynamicObject transferAffairs(long regId) {
        return MemoryStore.rows("soecadm_appremaffairs").stream()
                .filter(a -> a.getLong("appremregid") == regId && "1".equals(a.getString("source")))
                .findFirst().orElseThrow();
    }

    @Test
    void mobilisationStoresPostAndCreatesTransferAffairs() {
        // This removal affairs bill is the only place "DB-1" appears. Its main-post flag is "1",
        // and it carries appointment-side company, department, position and pattern.
        TestData.row("soecadm_appremaffairs", "appremregid", reg, "rppointid", remItem, "isrmainpost", "1",
                "employee", employee, "acompany", org, "adepartment", org, "aposition", position, "apostpattern", "1",
                "adispbatchnum", "DB-1");

        // transfer date still ahead: the post is stored, the transfer bill waits
        service.updateAppRemMobInfo(mobilisation(reg, DateUtils.getMinusDate(-3)));
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // The registration's move status becomes "B" and the mobilisation position is stored on
        // it.
        assertEquals("B", stored.getString("movestatus"));
        assertEquals(position.getLong("id"), stored.getLong("mposition"));
        DynamicObject created = transferAffairs(reg);
        // The new bill takes its main-post flag and batch number, "DB-1", from the seeded removal
        // bill, and it is marked with isremhang "1". It stays at validstatus "0" while the date is
        // ahead.
        assertEquals("1", created.getString("isamainpost"));
        assertEquals("1", created.getString("isremhang"));
        assertEquals(position.getLong("id"), created.getLong("aposition"));
        assertEquals("DB-1", created.getString("adispbatchnum"));
        assertEquals("0", created.getString("validstatus"));

        // transfer date reached: the bill takes effect at once
        MemoryStore.delete("soecadm_appremaffairs", created.getPkValue());
        service.updateAppRemMobInfo(mobilisation(reg, DateUtils.getMinusDate(0)));
        assertEquals("1", transferAffairs(reg).getString("validstatus"));
        // Only the second call, whose date was reached, produced a core HR affairs row.
        assertEquals(1, MemoryStore.rows("soecadm_peraffairsinfo").size());

        // Both the list form and the single-id form of updateAppRemMobCom set the move status from
        // "B" to "C".
        long other = TestData.row("soecadm_appremreg", "movestatus", "B").getLong("id");
        service.updateAppRemMobCom(List.of(other));
        assertEquals("C", TestData.load("soecadm_appremreg", other).getString("movestatus"));
        long single = TestData.row("soecadm_appremreg", "movestatus", "B").getLong("id");
        service.updateAppRemMobCom(single);
        assertEquals("C", TestData.load("soecadm_appremreg", single).getString("movestatus"));
    }

    @Test
    void dispatchDatesReachItemsAndAffairs() {
        Date actual = DateUtils.getMinusDate(2);
        // A dispatch batch with status "D" holds one entry, for the appointment item only, with
        // its actual date and a cadre category.
        DynamicObject cadre = TestData.row("hbss_cadrecategory", "name", "Senior");
        DynamicObject disp = TestData.build("soecadm_dispbatch", "dispbillstatus", "D", "dispbatchnumber", "NO-3");
        TestData.entry(disp, "dispbatchapprem", "appremid", appItem, "actuallyeffectdate", actual, "cadrecategory", cadre);
        MemoryStore.save(disp);
        long affair = TestData.row("soecadm_appremaffairs", "appremregid", reg, "appointid", appItem,
                "source", "2", "validstatus", "0").getLong("id");
        TestData.row("soecadm_apprem", "id", 1L);

        // Both ids come back as items. Only the appointment item, which has a dispatch entry,
        // takes the date and the cadre category, and the removal item's date stays null.
        DynamicObject[] items = service.updateEffectDateFromDisp(List.of(appItem, remItem));
        assertEquals(2, items.length);
        assertEquals(actual, TestData.load("soecadm_apprem", appItem).getDate("effectdate"));
        assertEquals(cadre.getLong("id"), TestData.load("soecadm_apprem", appItem).getLong("cadrecategory"));
        assertNull(TestData.load("soecadm_apprem", remItem).getDate("effectdate"));

        // The reloaded item carries the dispatch date. The affairs bill with source "2" that
        // points at it takes that date and the batch number "NO-3", and its validstatus becomes
        // "1".
        service.updateEffectDateAndDispNoFromDisp(List.of(TestData.load("soecadm_apprem", appItem)));
        DynamicObject a = TestData.load("soecadm_appremaffairs", affair);
        assertEquals(actual, a.getDate("aeffectdate"));
        assertEquals("NO-3", a.getString("adispbatchnum"));
        assertEquals("1", a.getString("validstatus"));
        // An empty id list returns null, not an empty array.
        assertNull(service.updateEffectDateFromDisp(List.of()));
    }
}

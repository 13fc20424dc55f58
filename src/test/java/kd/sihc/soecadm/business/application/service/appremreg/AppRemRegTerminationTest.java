/*
 * Tests stopping a registration and the way that stop spreads to its items, collection row,
 * affairs bill, motion and activity task. Each test seeds one person and employee. It builds
 * in-flight registrations through inFlight and then calls the service's termination methods. The
 * shared assertTerminated check reads back each dependent row by its appremregid link.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.domain.appremreg.service.TerminationHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;

/**
 * Termination of registrations and its cascade (items, collection, affairs bills, activity tasks).
 */
class AppRemRegTerminationTest {

    /**
     * The service is taken from ServiceFactory rather than built with new.
     */
    private final AppRemRegApplicationService service = ServiceFactory.getService(AppRemRegApplicationService.class);

    private DynamicObject person;
    private DynamicObject employee;

    @BeforeEach
    void seed() {
        TestData.reset();
        person = TestData.row("hrpi_person", "name", "Sun", "number", "P9");
        employee = TestData.row("hrpi_employee", "person", person, "businessstatus", "1");
    }

    /** A registration in flight with two items, a collection row, an affairs bill and an open motion task. */
    private long inFlight(String billNo, long taskId) {
        // Without a type given, the registration is of type "1".
        return inFlight(billNo, taskId, "1");
    }

    /**
     * Creates a registration with appremstatus "B" and validstatus "0", two items of the same type
     * with postype 1010, and one collection row. It also creates an affairs bill saved through
     * AppRemAffairsService, an activity task, and a motion whose header and entry row both point
     * at that task. The caller supplies the task id so that the test can load the task later by
     * that id.
     */
    private long inFlight(String billNo, long taskId, String type) {
        long reg = TestData.row("soecadm_appremreg", "billno", billNo, "appremtype", type, "appremstatus", "B",
                "billstatus", "B", "validstatus", "0", "hrperson", person, "employee", employee).getLong("id");
        for (int i = 0; i < 2; i++) {
            TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", type, "appremstatus", "B", "postype", 1010L,
                    "validstatus", "0", "employee", employee, "hrperson", person);
        }
        TestData.row("soecadm_appremcoll", "appremregid", reg, "status", "0", "validstatus", "0");
        // the affairs bill is saved as submit saves it: without a validity status of its own
        AppRemAffairs affairs = new AppRemAffairs();
        affairs.getInfoMap().putAll(Map.of("appremregid", reg, "billno", billNo, "affresult", "0",
                "employee", employee, "hrperson", person));
        ServiceFactory.getService(AppRemAffairsService.class).saveBills(List.of(affairs));
        // Task status starts at "0", so any later "terminate" value can only come from the
        // service.
        TestData.row("hrcs_activityins", "id", taskId, "taskstatus", "0");
        DynamicObject motion = TestData.build("soecadm_motion", "appremregid", reg, "activitystatus", "0",
                "instanceid", taskId);
        TestData.entry(motion, "perpositionentity", "instanceid", taskId);
        MemoryStore.save(motion);
        return reg;
    }

    /**
     * Rows of any entity that link to the registration through appremregid.
     */
    private static List<DynamicObject> of(String entity, long reg) {
        return MemoryStore.rows(entity).stream().filter(r -> r.getLong("appremregid") == reg).toList();
    }

    /**
     * Stopped means the registration and every item have appremstatus "D" and validstatus "2". The
     * first collection row, affairs bill and motion each carry status "2". Each registration made
     * by inFlight has only one of each of those.
     */
    private static void assertTerminated(long reg) {
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        assertEquals("D", stored.getString("appremstatus"));
        assertEquals("2", stored.getString("validstatus"));
        of("soecadm_apprem", reg).forEach(i -> assertEquals("D", i.getString("appremstatus")));
        of("soecadm_apprem", reg).forEach(i -> assertEquals("2", i.getString("validstatus")));
        assertEquals("2", of("soecadm_appremcoll", reg).get(0).getString("status"));
        assertEquals("2", of("soecadm_appremaffairs", reg).get(0).getString("validstatus"));
        assertEquals("2", of("soecadm_motion", reg).get(0).getString("activitystatus"));
    }

    @Test
    void manualTerminationStopsEverything() {
        long reg = inFlight("T-1", 7001L);
        long other = inFlight("T-2", 7002L);
        DynamicObject bill = TestData.load("soecadm_appremreg", reg);

        service.updateAppRemRegTermination(bill, AppRemTerminateTypeEnum.TERMINATE_MANUAL);

        assertTerminated(reg);
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // A manual stop records the current user as terminator and sets a termination date.
        assertEquals(RequestContext.get().getCurrUserId(), stored.getLong("terminator"));
        assertNotNull(stored.getDate("terminationdate"));
        assertEquals("terminate", TestData.load("hrcs_activityins", 7001L).getString("taskstatus"));
        // the other registration is untouched
        assertEquals("B", TestData.load("soecadm_appremreg", other).getString("appremstatus"));
        assertEquals("0", TestData.load("hrcs_activityins", 7002L).getString("taskstatus"));
        // a change stop was sent for the affairs bill
        assertEquals(1, MemoryStore.rows("soecadm_peraffairsinfo").size());
    }

    @Test
    void manualRemovalTerminationAlsoStopsWaitingFullTimeAppointment() {
        // Postype 1010, used by every item that inFlight creates, exists as a row only in this
        // test.
        TestData.row("hbss_postype", "id", 1010L);
        long appointment = inFlight("T-7", 7007L, "1");
        long removal = inFlight("T-8", 7008L, "2");
        service.updateAppRemRegTermination(TestData.load("soecadm_appremreg", removal),
                AppRemTerminateTypeEnum.TERMINATE_MANUAL);
        assertTerminated(removal);
        assertTerminated(appointment);
        // Stopping the removal also stopped the appointment registration of the same person. The
        // cascaded stop records terminator 1 and ends its task.
        assertEquals(1L, TestData.load("soecadm_appremreg", appointment).getLong("terminator"));
        assertEquals("terminate", TestData.load("hrcs_activityins", 7007L).getString("taskstatus"));
    }

    @Test
    void automaticTerminationExplainsAndStoppedBillIsLeftAlone() {
        long reg = inFlight("T-3", 7003L);
        service.updateAppRemRegTermination(TestData.load("soecadm_appremreg", reg),
                AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC);
        DynamicObject stored = TestData.load("soecadm_appremreg", reg);
        // An automatic stop writes a fixed explanation text and records terminator 1.
        assertEquals("强任终止", stored.getString("terminationexplain"));
        assertEquals(1L, stored.getLong("terminator"));

        // a second call on the stopped bill changes nothing
        DynamicObject again = TestData.load("soecadm_appremreg", reg);
        // Only the loaded copy's explanation is cleared. After the depart-type call, the stored
        // explanation is still null and the terminator still 1, so no new stop was written.
        again.set("terminationexplain", null);
        service.updateAppRemRegTermination(again, AppRemTerminateTypeEnum.TERMINATE_DEPART);
        assertNull(TestData.load("soecadm_appremreg", reg).getString("terminationexplain"));
        assertEquals(1L, TestData.load("soecadm_appremreg", reg).getLong("terminator"));
        // A null bill is accepted without an exception.
        service.updateAppRemRegTermination(null, AppRemTerminateTypeEnum.TERMINATE_MANUAL);
    }

    @Test
    void batchTerminationAndExplanations() {
        long reg1 = inFlight("T-4", 7004L);
        long reg2 = inFlight("T-5", 7005L);
        // The batch form takes ids and stops each registration, its dependents and its task.
        service.updateAppRemRegTerminations(List.of(reg1, reg2));
        assertTerminated(reg1);
        assertTerminated(reg2);
        assertEquals("terminate", TestData.load("hrcs_activityins", 7005L).getString("taskstatus"));

        Map<Long, String> explain = new LinkedHashMap<>();
        // The stored explanation is the given text followed by a fixed suffix, so "Meeting " is
        // stored as "Meeting " plus that suffix.
        explain.put(reg1, "Meeting ");
        service.batchUpdateTerminaExplain(explain);
        assertEquals("Meeting 不通过", TestData.load("soecadm_appremreg", reg1).getString("terminationexplain"));
        // Registrations missing from the map keep their explanation unchanged.
        assertNull(TestData.load("soecadm_appremreg", reg2).getString("terminationexplain"));
    }

    @Test
    void terminationHelperTellsWhetherBillCanStop() {
        long reg = inFlight("T-6", 7006L);
        TerminationHelper helper = TerminationHelper.getInstance();
        // An in-flight bill, with status "B" and validstatus "0", can stop. One with status "A",
        // or with status "C" and validstatus "1", cannot.
        assertEquals(true, helper.appRemRegCanStop(TestData.load("soecadm_appremreg", reg)));
        long waiting = TestData.row("soecadm_appremreg", "appremstatus", "A").getLong("id");
        long done = TestData.row("soecadm_appremreg", "appremstatus", "C", "validstatus", "1").getLong("id");
        assertEquals(false, helper.appRemRegCanStop(TestData.load("soecadm_appremreg", waiting)));
        assertEquals(false, helper.appRemRegCanStop(TestData.load("soecadm_appremreg", done)));
    }
}

/*
 * Tests of the activity-bill services against the in-memory store. Each test seeds registrations
 * with two items and builds activity bills whose header and position rows each carry their own
 * open workflow task. It then runs a service and reloads the rows to check the bill status, the
 * task status and the registration's state. reset() runs before each test, so no rows carry over
 * between tests.
 */
package kd.sihc.soecadm.business.application.service.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.domain.motion.service.MotionDomainService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * Passing and terminating the workflow tasks of activity bills, and each hook's stop.
 */
class ActivityBillApplicationServiceTest {

    /** Every entity that servicehelper/ServiceFactory maps to an activity-bill hook. */
    private static final String[] HOOK_ENTITIES = {"soecadm_motion", "soecadm_announce", "soecadm_discdeci",
        "soecadm_intconvo", "soecadm_invsolution", "soecadm_invrecord", "soecadm_waitdisp", "soecadm_demrec",
        "soecadm_subcheck", "soecadm_convo", "soecadm_pubper", "soecadm_outaudit", "soecadm_reviewfile",
        "soecadm_complaintrep", "soecadm_solicitsup", "soecadm_personalrep", "soecadm_demevalper"};

    /**
     * Source of task ids, pre-incremented before use, so the first id is 9001. One bill() call
     * takes one id for the header and one per position row. The ids set by hand below (77, 78)
     * stay under this range, so they never collide with generated ones.
     */
    private long taskSeq = 9000;

    @BeforeEach
    void reset() {
        // Without this, MemoryStore.rows("soecadm_apprem") in bill() would also pick up items left
        // by an earlier test and give the bill extra position rows.
        TestData.reset();
    }

    /** A registration in progress with two items; returns its id. */
    private static long registration(String billNo) {
        // The header and both items start at appremstatus "B" and validstatus "0". Termination is
        // checked as the change to "D" and "2", and a passed registration must keep "B".
        long id = (Long) TestData.row("soecadm_appremreg", "billno", billNo, "appremstatus", "B", "validstatus", "0")
                .getPkValue();
        TestData.row("soecadm_apprem", "appremregid", id, "appremtype", "1", "appremstatus", "B", "validstatus", "0");
        TestData.row("soecadm_apprem", "appremregid", id, "appremtype", "2", "appremstatus", "B", "validstatus", "0");
        return id;
    }

    /** An activity bill of the registration, one position row per item, each row with its own workflow task. */
    private DynamicObject bill(String entity, long regId, long activityId, String status) {
        // The header takes the next id, and task(taskSeq) then stores an open task under that same
        // id. Reversing the increment and the task call would leave the header pointing at a task
        // that does not exist.
        DynamicObject bill = TestData.build(entity, "appremregid", regId, "activityid", activityId,
                "activitystatus", status, "instanceid", ++taskSeq);
        task(taskSeq);
        // Scans every stored item and keeps those of regId. For a registration from
        // registration(), this gives two rows: for example header task 9001 and row tasks 9002 and
        // 9003.
        for (DynamicObject item : MemoryStore.rows("soecadm_apprem")) {
            if (item.getLong("appremregid") == regId) {
                TestData.entry(bill, "perpositionentity", "appremid", item.getPkValue(), "entryappremregid", regId,
                        "instanceid", ++taskSeq);
                task(taskSeq);
            }
        }
        // The bill is saved only once, after its entries are added, so the position rows are
        // stored with it. The reloaded copy carries the assigned id.
        return TestData.load(entity, MemoryStore.save(bill));
    }

    private static void task(long id) {
        TestData.row("hrcs_activityins", "id", id, "taskstatus", "open");
    }

    private static String taskStatus(long taskId) {
        return TestData.load("hrcs_activityins", taskId).getString("taskstatus");
    }

    private static String status(DynamicObject bill) {
        // Reads the stored row by entity name and id rather than the object handed to the service,
        // so the assertion sees what the service persisted.
        return TestData.load(bill.getDataEntityType().getName(), bill.getPkValue()).getString("activitystatus");
    }

    @Test
    void motionConclusionPassesOneBillAndTerminatesTheOther() {
        long passedReg = registration("R1");
        long stoppedReg = registration("R2");
        TestData.row("hrcs_activity", "id", 601L, "name", "Motion", "bizobj", "soecadm_motion");
        DynamicObject passed = bill("soecadm_motion", passedReg, 601L, "0");
        DynamicObject stopped = bill("soecadm_motion", stoppedReg, 601L, "0");
        // A bill of a different activity on the same registration. It shows that termination also
        // reaches bills that were not passed in.
        DynamicObject otherActivity = bill("soecadm_announce", stoppedReg, 602L, "0");
        // "1" passes and "0" fails. The values are set on the loaded copies without saving, so the
        // service only sees them through the array it receives.
        passed.set("motionconclusion", "1");
        stopped.set("motionconclusion", "0");

        ServiceFactory.getService(MotionDomainService.class).completeMotions(new DynamicObject[]{passed, stopped});

        // passed: the tasks of its position rows are consented, the bill is done
        assertEquals("1", status(passed));
        for (DynamicObject row : passed.getDynamicObjectCollection("perpositionentity")) {
            assertEquals("consent", taskStatus(row.getLong("instanceid")));
        }
        assertEquals("B", TestData.load("soecadm_appremreg", passedReg).getString("appremstatus"));
        // terminated: the registration and its items stop, naming the activity that did not pass
        DynamicObject reg = TestData.load("soecadm_appremreg", stoppedReg);
        assertEquals("D", reg.getString("appremstatus"));
        assertEquals("2", reg.getString("validstatus"));
        assertEquals("Motion不通过", reg.getString("terminationexplain"));
        for (DynamicObject item : MemoryStore.rows("soecadm_apprem")) {
            // Items of the passed registration must stay "B", so termination is limited to the
            // failed registration's items.
            assertEquals(item.getLong("appremregid") == stoppedReg ? "D" : "B", item.getString("appremstatus"));
        }
        // every hook stops the registration's open bills and terminates their tasks
        assertEquals("2", status(stopped));
        assertEquals("2", status(otherActivity));
        for (DynamicObject row : otherActivity.getDynamicObjectCollection("perpositionentity")) {
            assertEquals("terminate", taskStatus(row.getLong("instanceid")));
        }
    }

    @Test
    void terminationNamesTheBuiltInActivityAndSkipsEmptyInput() {
        long regId = registration("R1");
        DynamicObject invRecord = bill("soecadm_invrecord", regId, 1101L, "0");
        ActivityBillApplicationService service = ServiceFactory.getService(ActivityBillApplicationService.class);

        // With an empty array, no registration gets an explanation and the bill keeps status "0".
        service.batchTerminateTask(new DynamicObject[0]);
        assertNull(TestData.load("soecadm_appremreg", regId).getString("terminationexplain"));
        assertEquals("0", status(invRecord));

        service.batchTerminateTask(new DynamicObject[]{invRecord});
        // No hrcs_activity row is seeded for 1101, unlike 601 in the motion test. Even so, the
        // explanation carries a name for this activity id.
        assertEquals("考察纪实不通过", TestData.load("soecadm_appremreg", regId).getString("terminationexplain"));
        assertEquals("2", status(invRecord));
    }

    @Test
    void passingNeedsTaskIds() {
        long regId = registration("R1");
        ActivityBillApplicationService service = ServiceFactory.getService(ActivityBillApplicationService.class);
        // a bill without position rows holds no task of the rows: nothing is passed
        DynamicObject noRows = TestData.row("soecadm_intconvo", "appremregid", regId, "activitystatus", "0");
        service.batchThroughTask(new DynamicObject[]{noRows});
        assertEquals("0", status(noRows));

        // per position (one bill per item, the task on the header): the header tasks are consented
        DynamicObject first = TestData.row("soecadm_waitdisp", "appremregid", regId, "activitystatus", "0", "instanceid", 77L);
        DynamicObject second = TestData.row("soecadm_waitdisp", "appremregid", regId, "activitystatus", "0", "instanceid", 78L);
        task(77L);
        task(78L);
        service.batchThroughTaskForPosition(new DynamicObject[]{first, second});
        assertEquals("1", status(first));
        assertEquals("1", status(second));
        assertEquals("consent", taskStatus(77L));
        assertEquals("consent", taskStatus(78L));
    }

    @Test
    void eachHookStopsOnlyTheOpenBillsOfTheRegistration() {
        long regId = registration("R1");
        long otherReg = registration("R2");
        List<DynamicObject> open = new ArrayList<>();
        List<DynamicObject> others = new ArrayList<>();
        // Each hook entity gets an open bill on both registrations. The activity id 1 is arbitrary
        // here.
        for (String entity : HOOK_ENTITIES) {
            open.add(bill(entity, regId, 1L, "0"));
            others.add(bill(entity, otherReg, 1L, "0"));
        }
        for (String entity : HOOK_ENTITIES) {
            // Only regId is passed. Bills of otherReg must stay "0", so each hook filters by
            // registration.
            ActivityBillCommonServiceFactory.getService(entity).stop(List.of(regId));
        }
        open.forEach(bill -> assertEquals("2", status(bill), bill.getDataEntityType().getName()));
        others.forEach(bill -> assertEquals("0", status(bill), bill.getDataEntityType().getName()));
        // the programme hook records who voided it
        DynamicObject programme = open.get(Arrays.asList(HOOK_ENTITIES).indexOf("soecadm_invsolution"));
        // The current user must appear as the modifier of the voided programme.
        assertEquals(RequestContext.get().getCurrUserId(),
                TestData.load("soecadm_invsolution", programme.getPkValue()).getLong("modifier"));

        // a finished bill keeps its status where the hook stops open bills only
        String[] openOnly = {"soecadm_motion", "soecadm_announce", "soecadm_discdeci", "soecadm_intconvo",
            "soecadm_invsolution", "soecadm_invrecord", "soecadm_waitdisp", "soecadm_demrec", "soecadm_subcheck",
            "soecadm_reviewfile", "soecadm_complaintrep", "soecadm_solicitsup", "soecadm_personalrep"};
        // openOnly leaves out four of the 17 hook entities (convo, pubper, outaudit, demevalper).
        // For those, this test makes no claim about finished bills.
        for (String entity : openOnly) {
            // A finished bill (status "1") on otherReg. Stopping otherReg must leave it at "1".
            DynamicObject done = bill(entity, otherReg, 2L, "1");
            ActivityBillCommonServiceFactory.getService(entity).stop(List.of(otherReg));
            assertEquals("1", status(done), entity);
        }
    }
}

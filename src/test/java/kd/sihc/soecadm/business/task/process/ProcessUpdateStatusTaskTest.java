/*
 * Seeds registrations and a motion bill whose rows carry an "in org process" flag, then adds
 * org-processing rows that link each one to an employee whose process ends in the past or the
 * future. It then dispatches ProcessUpdateStatusTask through the scheduler stub. When the app
 * parameter isshowexceedprocess is "true", the task clears the flag where the linked employee's
 * process has ended and keeps it where the process still runs. When the parameter is "false", the
 * flags are left alone. Processing rows are matched to bills by billkey and billid, and to motion
 * sub-entries through the employee of each sub-entry's person.
 */
package kd.sihc.soecadm.business.task.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The scheduler runs ProcessUpdateStatusTask; "in org process" flags end with the employees' processes.
 */
class ProcessUpdateStatusTaskTest {

    /**
     * One employee whose process has ended and one whose process still runs.
     */
    private DynamicObject ended;
    private DynamicObject running;

    @BeforeEach
    void seed() {
        TestData.reset();
        ended = TestData.row("hrpi_employee", "person", TestData.row("hrpi_person", "name", "Ended"));
        running = TestData.row("hrpi_employee", "person", TestData.row("hrpi_person", "name", "Running"));
    }

    /**
     * Writes the isshowexceedprocess app parameter as text.
     */
    private static void setting(String value) {
        TestData.row("soebs_appparam", "app", "soecadm", "paramkey", "isshowexceedprocess", "paramvalue", value);
    }

    /**
     * daysAgo counts back from today: 2 is two days past and -5 is five days ahead.
     */
    private static void process(String billKey, long billId, DynamicObject employee, int daysAgo) {
        TestData.row("soecadm_orgprocessing", "billkey", billKey, "billid", billId, "employeeid", employee.getLong("id"),
                "enddate", DateUtils.getMinusDate(daysAgo));
    }

    private static void run() {
        JobInfo job = new JobInfo();
        job.setTaskClassname(ProcessUpdateStatusTask.class.getName());
        job.setParams(new HashMap<>());
        ScheduleServiceHelper.dispatch(job);
    }

    @Test
    void clearsFlagsOfEndedProcesses() {
        setting("true");
        long regDone = TestData.row("soecadm_appremreg", "isprocess", true).getLong("id");
        long regOpen = TestData.row("soecadm_appremreg", "isprocess", true).getLong("id");
        // regDone's process ended two days ago; regOpen's ends in five days.
        process("soecadm_appremreg", regDone, ended, 2);
        process("soecadm_appremreg", regOpen, running, -5);

        DynamicObject endedPerson = TestData.row("soecs_appremperson", "employee", ended);
        DynamicObject runningPerson = TestData.row("soecs_appremperson", "employee", running);
        DynamicObject motion = TestData.build("soecadm_motionpre", "billno", "M-1");
        DynamicObject card = TestData.entry(motion, "soecadm_motionpjcard");
        // Both sub-entries of one card are flagged, and each is told apart by the employee of its
        // person.
        TestData.entry(card, "mpsubentry", "appremperson", endedPerson, "isprocess", true);
        TestData.entry(card, "mpsubentry", "appremperson", runningPerson, "isprocess", true);
        // An empty meeting card is added too, so the task also meets a card with no sub-entries.
        TestData.entry(motion, "soecadm_motmeetpjcard");
        long motionId = (Long) MemoryStore.save(motion);
        // Both processing rows point at the same motion. The employee decides which sub-entry each
        // row affects: the ended one closed yesterday and the running one closes tomorrow.
        process("soecadm_motionpre", motionId, ended, 1);
        process("soecadm_motionpre", motionId, running, -1);

        run();

        assertFalse(TestData.load("soecadm_appremreg", regDone).getBoolean("isprocess"));
        assertTrue(TestData.load("soecadm_appremreg", regOpen).getBoolean("isprocess"));
        DynamicObject stored = TestData.load("soecadm_motionpre", motionId);
        DynamicObject storedCard = stored.getDynamicObjectCollection("soecadm_motionpjcard").get(0);
        assertFalse(storedCard.getDynamicObjectCollection("mpsubentry").get(0).getBoolean("isprocess"));
        assertTrue(storedCard.getDynamicObjectCollection("mpsubentry").get(1).getBoolean("isprocess"));
        // the registration rows stay registrations, not org-process rows
        assertEquals(2, MemoryStore.rows("soecadm_appremreg").size());
        // Four processing rows were seeded, and all four remain after the run.
        assertEquals(4, MemoryStore.rows("soecadm_orgprocessing").size());
    }

    @Test
    void settingOffLeavesFlags() {
        setting("false");
        long reg = TestData.row("soecadm_appremreg", "isprocess", true).getLong("id");
        // The process ended two days ago, yet with the parameter set to "false" the flag stays
        // set.
        process("soecadm_appremreg", reg, ended, 2);
        run();
        assertTrue(TestData.load("soecadm_appremreg", reg).getBoolean("isprocess"));
    }
}

/*
 * Seeds registered personnel-affairs bills with helpers shared from
 * PersAffairsApplicationServiceTest, then dispatches PersonnelAffairsEffectTask through the
 * scheduler stub. Afterwards it reads back each bill's validstatus and its log row with code
 * "1020". Bills the task picks become "1" and get a log with affstatus "1"; the others stay "0"
 * with no such log.
 */
package kd.sihc.soecadm.business.task.personnelaffairs;

import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.log;
import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.person;
import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.registeredBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
 * The scheduler runs the effect task, which makes the due bills effective (lowest execute number of each
 * employee first; the callback then makes the employee's next bill effective).
 */
class PersonnelAffairsEffectTaskTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * Starts from the bill registeredBill makes for the person, overwrites fields from name and
     * value pairs, and saves it again. keyValues needs an even length, because an odd one reads
     * past its end.
     */
    private static DynamicObject bill(String billNo, DynamicObject[] p, Object... keyValues) {
        DynamicObject bill = registeredBill(billNo, p);
        for (int i = 0; i < keyValues.length; i += 2) {
            bill.set((String) keyValues[i], keyValues[i + 1]);
        }
        MemoryStore.save(bill);
        return bill;
    }

    /**
     * Reloads from the store so the status the task saved is read, not the in-memory object.
     */
    private static String valid(DynamicObject bill) {
        return TestData.load("soecadm_appremaffairs", bill.getPkValue()).getString("validstatus");
    }

    /**
     * The params map is empty, so the task runs with no options.
     */
    private static void runTask() {
        JobInfo job = new JobInfo();
        job.setTaskClassname(PersonnelAffairsEffectTask.class.getName());
        job.setParams(new HashMap<>());
        ScheduleServiceHelper.dispatch(job);
    }

    @Test
    void dueBillsTakeEffect() {
        DynamicObject[] zhang = person("Zhang");
        DynamicObject[] li = person("Li");
        DynamicObject[] wang = person("Wang");
        // Both Zhang bills keep the effect date that registeredBill gives them; only their execute
        // numbers differ.
        DynamicObject first = bill("AFF-1", zhang, "executenum", 1);
        DynamicObject second = bill("AFF-2", zhang, "executenum", 2);
        // One effect date is five days back, outside the three-day window; the other is two days
        // ahead and not yet due.
        DynamicObject old = bill("AFF-3", li, "aeffectdate", DateUtils.getMinusDate(5));
        DynamicObject future = bill("AFF-4", li, "aeffectdate", DateUtils.getMinusDate(-2));
        // affresult "1" marks a bill that is being synced; noDate has its effect date cleared.
        DynamicObject syncing = bill("AFF-5", wang, "affresult", "1");
        DynamicObject noDate = bill("AFF-6", wang, "aeffectdate", null);

        runTask();

        assertEquals("1", valid(first));
        // The log row with code "1020" records affstatus "1" for the bill that was made effective.
        assertEquals("1", log(first.getPkValue(), "1020").getString("affstatus"));
        // the callback of the first makes the employee's next bill effective
        assertEquals("1", valid(second));
        // out of the three-day window, not yet due, being synced, or without a date: left waiting
        for (DynamicObject waiting : new DynamicObject[] {old, future, syncing, noDate}) {
            assertEquals("0", valid(waiting));
            assertNull(log(waiting.getPkValue(), "1020"));
        }
    }
}

/*
 * Calls MotionPushDownTask.dispatchRuleTask, which hands the work to the scheduler stub. Each test
 * then inspects the stub's last recorded run and the rows the push wrote to the memory store. A
 * source bill is passed either as a loaded object or as a list of primary keys. The MapNumEnum
 * code decides what is built: a democratic-recommendation bill from a motion, or one registration
 * per candidate from a motion or a recommendation. The seed supplies two candidates, one tied to a
 * person and an employee and one standing alone, and the tests rely on that difference.
 */
package kd.sihc.soecadm.business.task.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The push-down task, queued by dispatchRuleTask and run by the scheduler, builds the next bills of a
 * motion (or democratic-recommendation) prep bill through its mapping code.
 */
class MotionPushDownTaskTest {

    /**
     * empA is the employee behind perA. perB has neither person nor employee, so no org process
     * can be linked to it.
     */
    private DynamicObject empA;
    private DynamicObject perA;
    private DynamicObject perB;

    @BeforeEach
    void seed() {
        TestData.reset();
        // A configuration row with the fixed id 1010 and radiogroup "1". The registrations pushed
        // from a motion carry affairstype "1".
        TestData.row("soecadm_appremaffirsconf", "id", 1010L, "radiogroup", "1");
        DynamicObject person = TestData.row("hrpi_person", "name", "Li Ming", "number", "P-001");
        empA = TestData.row("hrpi_employee", "person", person.getPkValue(), "businessstatus", "1");
        perA = TestData.row("soecs_appremperson", "type", "0", "name", "Li Ming", "person", person.getPkValue(),
                "employee", empA.getPkValue());
        perB = TestData.row("soecs_appremperson", "type", "1", "name", "Wang Fang", "telephone", "13900000002");
    }

    /** A stored motion prep bill with one meeting card holding both candidates, concluded "1". */
    private DynamicObject motionPre() {
        // The position is set on the meeting card, and both candidates sit in the sub-entry list
        // under that card.
        DynamicObject position = TestData.row("hbpm_positionhr", "name", "Sales Director");
        DynamicObject bill = TestData.build("soecadm_motionpre", "billno", "MP-100", "motiontype", "1",
                "motionstatus", "B", "meettheme", "Meeting");
        DynamicObject card = TestData.entry(bill, "soecadm_motmeetpjcard", "mposition", position.getPkValue(),
                "mmotiontypemode", "1");
        TestData.entry(card, "mmeetpsubentry", "mappremperson", perA.getPkValue(), "motionconclusion", "1");
        TestData.entry(card, "mmeetpsubentry", "mappremperson", perB.getPkValue(), "motionconclusion", "1");
        // The bill is saved and then reloaded, so the task receives the stored form with its
        // generated id.
        MemoryStore.save(bill);
        return TestData.load("soecadm_motionpre", bill.getPkValue());
    }

    /** Adds an entry row made as example/Start makes it from a data file: a copy of a loaded row's values. */
    private static DynamicObject copiedEntry(DynamicObject parent, String entryName, Object... keyValues) {
        // addNew attaches the row to the parent collection first. copyValuesFrom then fills it
        // from a separately built row, so the values arrive by copy rather than through set calls.
        DynamicObject row = parent.getDynamicObjectCollection(entryName).addNew();
        row.copyValuesFrom(TestData.build(entryName, keyValues));
        return row;
    }

    private static void assertLastRunClean() {
        // Needs at least one recorded run, because taking the last element of an empty list
        // throws.
        List<ScheduleServiceHelper.TaskRun> runs = ScheduleServiceHelper.getRuns();
        ScheduleServiceHelper.TaskRun run = runs.get(runs.size() - 1);
        assertEquals(MotionPushDownTask.class.getName(), run.jobInfo.getTaskClassname());
        // The supplier turns the run's error into the failure message, and it is only called when
        // the assertion fails.
        assertNull(run.error, () -> String.valueOf(run.error));
    }

    @Test
    void motionIsPushedToDemocraticRecommendationAndRegistrations() {
        DynamicObject motion = motionPre();
        // No ids are given, so the motion object itself is the source bill.
        new MotionPushDownTask().dispatchRuleTask(MapNumEnum.APP_MOT_DEM_MAP.getCode(), null, motion);
        assertLastRunClean();
        List<DynamicObject> demRecs = MemoryStore.rows("soecadm_demrecpre");
        assertEquals(1, demRecs.size());
        // The recommendation points back at its motion through motionid.
        assertEquals(motion.getLong("id"), demRecs.get(0).getLong("motionid"));

        new MotionPushDownTask().dispatchRuleTask(MapNumEnum.APP_MOT_APPREM_MAP.getCode(), null, motion);
        assertLastRunClean();
        List<DynamicObject> regs = MemoryStore.rows("soecadm_appremreg");
        // One registration is built per candidate sub-entry, in sub-entry order, so index 0 is
        // perA and index 1 is perB.
        assertEquals(2, regs.size());
        assertEquals(perA.getLong("id"), regs.get(0).getLong("appremper.id"));
        // Only perA has an employee, and that employee is carried onto its registration.
        assertEquals(empA.getLong("id"), regs.get(0).getLong("employee.id"));
        assertEquals(perB.getLong("id"), regs.get(1).getLong("appremper.id"));
        regs.forEach(reg -> {
            assertEquals("1", reg.getString("appremtype"));
            assertEquals(motion.getLong("id"), reg.getLong("motionpre.id"));
            assertEquals("1", reg.getString("affairstype"));
        });
    }

    /** The recommendation's rows are made as example/Start makes them; the registrations name person and post. */
    @Test
    void recommendationIdsArePushedWithOrgProcessFlags() {
        // Sets the app parameter orgprocessrule to "2" for this test.
        TestData.row("soebs_appparam", "app", "soecadm", "paramkey", "orgprocessrule", "paramvalue", "2");
        // A staff org process for empA that started two days ago and ends thirty days ahead, so it
        // is running when the push happens.
        TestData.row("soebs_stafforgprocess", "employee", empA.getPkValue(), "processingdetail", "Audit",
                "processingdate", DateUtils.getMinusDate(2), "enddate", DateUtils.getMinusDate(-30));
        DynamicObject position = TestData.row("hbpm_positionhr", "name", "Sales Director");
        // motionid is a plain number here. The registrations copy it into their motionpre
        // reference even though no stored motion stands behind it.
        DynamicObject demRec = TestData.build("soecadm_demrecpre", "billno", "DR-100", "motionid", 5L, "demrecstatus", "B");
        DynamicObject talk = copiedEntry(demRec, "soecadm_talkrecpjcard", "tmotiontypemode", "1",
                "tposition", position.getPkValue());
        copiedEntry(talk, "trecsubentry", "tappremperson", perA.getPkValue());
        copiedEntry(talk, "trecsubentry", "tappremperson", perB.getPkValue());
        MemoryStore.save(demRec);

        // This time the bill is passed by primary key and the object argument is null.
        new MotionPushDownTask().dispatchRuleTask(MapNumEnum.APP_DEM_APPREM_MAP.getCode(),
                Collections.singletonList(demRec.getPkValue()), null);
        assertLastRunClean();
        List<DynamicObject> regs = MemoryStore.rows("soecadm_appremreg");
        assertEquals(2, regs.size());
        assertEquals(5L, regs.get(0).getLong("motionpre.id"));
        assertEquals(perA.getLong("id"), regs.get(0).getLong("appremper.id"));
        assertEquals(perB.getLong("id"), regs.get(1).getLong("appremper.id"));
        // Both registrations take their post from the talk card.
        regs.forEach(reg -> assertEquals(position.getLong("id"), reg.getLong("position.id")));
        // perA's registration is flagged as being in an org process, because empA's process is
        // running.
        assertTrue(regs.get(0).getBoolean("isprocess"));
        List<DynamicObject> processes = MemoryStore.rows("soecadm_orgprocessing");
        // There is only one processing row. perB has no employee, so only perA's registration gets
        // one, linked back to it through billid and billkey.
        assertEquals(1, processes.size());
        assertEquals(regs.get(0).getLong("id"), processes.get(0).getLong("billid"));
        assertEquals("soecadm_appremreg", processes.get(0).getString("billkey"));
    }

    @Test
    void nothingIsPushedWithoutCodeOrKnownBill() {
        DynamicObject motion = motionPre();
        // A null mapping code still produces a run, which ends without error and pushes nothing.
        new MotionPushDownTask().dispatchRuleTask(null, null, motion);
        assertLastRunClean();
        // This bill is built but never saved, so the store holds no bill with that id for the push
        // to read.
        DynamicObject unknown = TestData.build("soecadm_motionpre", "billno", "MP-404");
        new MotionPushDownTask().dispatchRuleTask(MapNumEnum.APP_MOT_DEM_MAP.getCode(), null, unknown);
        assertLastRunClean();
        assertTrue(MemoryStore.rows("soecadm_demrecpre").isEmpty());
        // The registration entity was never written at all, not merely left empty.
        assertFalse(MemoryStore.entities().contains("soecadm_appremreg"));
    }
}

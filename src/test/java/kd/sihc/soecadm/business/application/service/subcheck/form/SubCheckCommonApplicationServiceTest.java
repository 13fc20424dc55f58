/*
 * Exercises SubCheckCommonApplicationService against an in-memory store that each test resets to
 * two registrations, one open workflow task and, for each of four activity entities, one record
 * per registration. Updating an area writes its check result onto that area's activity for the
 * given registration. With the submit flag set, the activity's status becomes "1" and the task
 * linked through its perpositionentity entry moves from "open" to "consent". Queries then find
 * activities by registration and completion. An unknown area key or registration id yields 0 and
 * leaves the task open.
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * A sub-process activity (review file, complaint report, personal report, opinion) takes the check result of
 * its area; submitting it passes its workflow task.
 */
class SubCheckCommonApplicationServiceTest {

    private final SubCheckCommonApplicationService service = new SubCheckCommonApplicationService();
    private long appId;
    private DynamicObject task;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Two registrations, so every update and query must pick the record of appId and not the
        // one of otherApp.
        appId = TestData.row("soecadm_appremreg", "billno", "REG-1").getLong("id");
        long otherApp = TestData.row("soecadm_appremreg", "billno", "REG-2").getLong("id");
        task = TestData.row("hrcs_activityins", "taskstatus", "open");
        // Only appId's records get an entry pointing at the task; otherApp's records have none.
        for (String entity : new String[]{"soecadm_reviewfile", "soecadm_complaintrep", "soecadm_personalrep", "soecadm_solicitsup"}) {
            DynamicObject activity = TestData.build(entity, "appremregid", appId, "activitystatus", "0");
            // The task link is put into the perpositionentity entry before the record is saved.
            TestData.entry(activity, "perpositionentity", "instanceid", task.getPkValue());
            MemoryStore.save(activity);
            TestData.row(entity, "appremregid", otherApp, "activitystatus", "0");
        }
    }

    /**
     * Wraps a string in an OrmLocaleValue, the type passed for versitexplan and read back through
     * toString.
     */
    private static OrmLocaleValue text(String value) {
        OrmLocaleValue text = new OrmLocaleValue();
        text.setLocaleValue(value);
        return text;
    }

    @Test
    void activityTakesCheckResultAndSubmitPassesTask() {
        // The arcver area is passed as one object with its verdate one day back and conobs "A".
        DynamicObject area = TestData.build("soecadm_arcver", "verdate", DateUtils.getMinusDate(1), "conobs", "A",
                "versitexplan", text("files complete"));
        // With submit false the returned id names a soecadm_reviewfile record, its status stays
        // "0" and the task stays open.
        Long id = service.updateSubCheck4Activity("arcver", area, appId, false);
        DynamicObject saved = TestData.load("soecadm_reviewfile", id);
        assertEquals(appId, saved.getLong("appremregid"));
        assertEquals("0", saved.getString("activitystatus"));
        assertEquals("files complete", saved.get("versitexplan").toString());
        // conobssplice is derived from conobs "A"; only its first five characters are compared.
        assertEquals("不影响任免", saved.getString("conobssplice").substring(0, 5));
        assertEquals("open", TestData.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));

        // This overload takes the area fields one by one; submit true sets status "1" and moves
        // the shared task to "consent".
        id = service.updateSubCheck4Activity("comver", DateUtils.getMinusDate(2), null, "B", text("one letter"), appId, true);
        DynamicObject submitted = TestData.load("soecadm_complaintrep", id);
        assertEquals("1", submitted.getString("activitystatus"));
        assertEquals("B", submitted.getString("conobs"));
        assertEquals("consent", TestData.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));
        // The submitted comver activity is found as complete, while the repver activity of the
        // same registration was never submitted and gives null.
        assertEquals(submitted.getPkValue(),
                service.querySubCheck4ActivityByAppRemRegIdAndComplete("comver", appId).getPkValue());
        assertNull(service.querySubCheck4ActivityByAppRemRegIdAndComplete("repver", appId));
    }

    @Test
    void unknownAreaOrRegistrationChangesNothing() {
        // An area key outside the four returns 0 even with submit true.
        assertEquals(0L, service.updateSubCheck4Activity("other", TestData.build("soecadm_arcver"), appId, true));
        // A known area with registration 999L, which has no activity, also returns 0.
        assertEquals(0L, service.updateSubCheck4Activity("solver", null, null, "A", null, 999L, true));
        service.updateSubCheck4CompleteActivity("repver", 999L);
        assertEquals("open", TestData.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));

        // Completing appId's repver activity consents the task that all of appId's activities link
        // to.
        service.updateSubCheck4CompleteActivity("repver", appId);
        assertEquals("consent", TestData.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));
        // Four records of appId, so none of otherApp's four are included.
        List<DynamicObject> all = service.queryAllSubCheck4Activity(appId);
        assertEquals(4, all.size());
        assertEquals(appId, all.get(2).getLong("appremregid"));
    }
}

/*
 * Exercises the sub-check service and the activity hook fetched for soecadm_subcheck, against the
 * in-memory store that seed() empties before each test. Each test first creates sub-checks by
 * calling the hook's assembleActivityBill for seeded registrations. It then queries the service
 * either by registration id (getSubCheckByAppId, the judge methods) or by sub-check id
 * (checkStatusByPkIds, getAppIds). Status changes go through updateSubCheck, doCheck and the
 * hook's batchTerminateTask, and are read back from the store through getSubCheckByAppId.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;

/**
 * Sub-checks are made by their activity hook (with the four area records), checked for their status before an
 * operation (with the refusal shown per person), completed and stopped.
 */
class SubCheckServiceTest {

    /**
     * Obtained through getInstance once per test instance; the data it reads comes from the store
     * that seed() resets.
     */
    private final SubCheckService service = SubCheckService.getInstance();
    private AbstractActivityBillCommonService hook;
    /**
     * Ids of the three seeded registrations: Li and Wang have appremstatus B and Zhao has D, and
     * the status test relies on that difference.
     */
    private long regLi;
    private long regWang;
    private long regZhao;

    @BeforeEach
    void seed() {
        // Emptied first, so the row counts asserted below hold only rows made within the current
        // test.
        TestData.reset();
        // Fetched by the sub-check entity key; every sub-check in these tests is created through
        // this hook.
        hook = ActivityBillCommonServiceFactory.getService("soecadm_subcheck");
        regLi = registration("Li", "B");
        regWang = registration("Wang", "B");
        regZhao = registration("Zhao", "D");
    }

    /**
     * Seeds one registration chain: a person, an appointment-removal person of type 0, the
     * soecadm_appremreg row linking both by primary key, and a soecadm_apprem row pointing back at
     * it. Returns the registration id, which is the id the hook and getSubCheckByAppId take.
     */
    private static long registration(String name, String status) {
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", "No." + name);
        DynamicObject appremPer = TestData.row("soecs_appremperson", "type", "0", "name", name);
        long id = TestData.row("soecadm_appremreg", "billno", "REG-" + name, "appremstatus", status,
                "hrperson", person.getPkValue(), "appremper", appremPer.getPkValue()).getLong("id");
        TestData.row("soecadm_apprem", "appremregid", id);
        return id;
    }

    private long subCheckOf(long appId) {
        return service.getSubCheckByAppId(appId).getLong("id");
    }

    @Test
    void hookMakesSubCheckWithItsFourAreas() {
        // Two registrations give two sub-checks and, in each area entity, two records. The first
        // record belongs to Li because Li was assembled first.
        hook.assembleActivityBill(regLi, 31L, 41L, 2);
        hook.assembleActivityBill(regWang, 31L, 42L, 2);

        assertEquals(2, MemoryStore.rows("soecadm_subcheck").size());
        // Each area entity must get one record per registration, with appremregid and fullname
        // taken from the registration and its person.
        for (String area : new String[]{"soecadm_arcver", "soecadm_repver", "soecadm_solver", "soecadm_comver"}) {
            List<DynamicObject> records = MemoryStore.rows(area);
            assertEquals(2, records.size(), area);
            assertEquals(regLi, records.get(0).getLong("appremregid"));
            assertEquals("Li", records.get(0).getString("fullname"));
        }
        // a second message for the same registration makes no second record
        hook.assembleActivityBill(regLi, 31L, 41L, 2);
        // The repeated call for Li must not add rows: arcver still holds two.
        assertEquals(2, MemoryStore.rows("soecadm_arcver").size());
        // getAppIds maps sub-check ids back to registration ids, in the order they were given.
        assertEquals(Arrays.asList(regLi, regWang), service.getAppIds(Arrays.asList(subCheckOf(regLi), subCheckOf(regWang))));
    }

    @Test
    void statusCheckSplitsAndPromptNamesRefusedPersons() {
        for (long reg : new long[]{regLi, regWang, regZhao}) {
            // reg % 10 only varies the third argument between registrations; the status checks
            // below do not depend on it.
            hook.assembleActivityBill(reg, 31L, 40L + reg % 10, 2);
        }
        DynamicObject wang = service.getSubCheckByAppId(regWang);
        wang.set("activitystatus", "1");
        DynamicObject zhao = service.getSubCheckByAppId(regZhao);
        zhao.set("activitystatus", "2");
        // Wang is set to activitystatus 1 and Zhao to 2, and both are written back in one call; Li
        // keeps the status the hook gave it.
        service.updateSubCheck(new DynamicObject[]{wang, zhao});
        List<Long> ids = Arrays.asList(subCheckOf(regLi), subCheckOf(regWang), subCheckOf(regZhao));

        // The left list holds the ids allowed to proceed and the right list those refused. Only Li
        // passes; Wang and Zhao are refused, in input order.
        Pair<List<Long>, List<Long>> split = service.checkStatusByPkIds(ids);
        assertEquals(Collections.singletonList(subCheckOf(regLi)), split.getLeft());
        assertEquals(Arrays.asList(subCheckOf(regWang), subCheckOf(regZhao)), split.getRight());
        // Only Zhao is reported as terminated, although Wang is refused too, so termination is
        // decided apart from the status split.
        assertEquals(Collections.singleton(regZhao), service.getTerminatedAppRemRegIds(ids));

        // A view with no data is enough here, because the prompt is read back from the forms this
        // view records as shown.
        FormView list = new FormView(new FormShowParameter(), null);
        service.verStatusPrompt(split, "核查", list);
        FormShowParameter prompt = list.getShownForms().get(0);
        assertEquals("bos_operationresult", prompt.getFormId());
        // The title counts all three ids, one passed and two failed. The error list names each
        // refused person together with the operation word passed in. Zhao's termination message
        // comes before Wang's status message, although Wang came first in the input.
        assertEquals("共3条单据，核查成功1条，失败2条", prompt.getCustomParam("title"));
        assertEquals(Arrays.asList("Zhao：任免单已被终止，无法核查。", "Wang：仅待处理的单据允许核查。"),
                prompt.getCustomParam("errorMsg"));

        // Results are keyed by registration id: false for Li and true for Wang, whose status is 1.
        // judgeSubCheckStatusIsWait reports Li as waiting, and the single-id overload returns
        // false for an id that has no sub-check.
        Map<Long, Boolean> done = service.judgeSubCheckStatus(Arrays.asList(regLi, regWang));
        assertFalse(done.get(regLi));
        assertTrue(done.get(regWang));
        assertTrue(service.judgeSubCheckStatusIsWait(Collections.singletonList(regLi)).get(regLi));
        assertFalse(service.judgeSubCheckStatus(999L));
    }

    @Test
    void doCheckCompletesAndStopEndsOnlyOpenSubChecks() {
        hook.assembleActivityBill(regLi, 31L, 0L, 2);
        hook.assembleActivityBill(regWang, 31L, 0L, 2);
        // An open task row. Once the first perpositionentity row of Li's sub-check points at it
        // through instanceid, doCheck must move it to consent.
        DynamicObject task = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject li = service.getSubCheckByAppId(regLi);
        li.getDynamicObjectCollection("perpositionentity").get(0).set("instanceid", task.getPkValue());
        // doCheck sets activitystatus 1 on the stored sub-check and updates the linked task as
        // well.
        service.doCheck(li);
        assertEquals("1", service.getSubCheckByAppId(regLi).getString("activitystatus"));
        assertEquals("consent", TestData.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));

        // Terminating both registrations leaves Li, already at 1, unchanged, while Wang moves to 2
        // and is then reported as ended.
        hook.batchTerminateTask(Arrays.asList(regLi, regWang));
        assertEquals("1", service.getSubCheckByAppId(regLi).getString("activitystatus"));
        assertEquals("2", service.getSubCheckByAppId(regWang).getString("activitystatus"));
        assertTrue(service.judgeSubCheckStatusIsEnd(Collections.singletonList(regWang)).get(regWang));
    }
}

/*
 * Exercises the dispatch-batch service as an outside approval system calls it back, plus two read
 * queries. seed stores one batch in OA status "B" with two appointment entries, each pointing at
 * its own wait-dispatch row in activitystatus "0"; only the first entry is the main post.
 * updateDispBatchByOAApi takes the batch id as a string and two lists of maps keyed by
 * wait-dispatch id, one of dates and one of probation months, and failures are checked by the code
 * in BizResult's text. The query tests build their own batches and look results up by appointment
 * id.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.disp.DispSuSpendEntity;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The OA system calls back the dispatch batch service when its approval ends or fails; effect dates,
 * suspensions and the cadre information of a batch.
 */
@SuppressWarnings("unchecked")
class DispBatchApplicationServiceTest {

    /**
     * Fetched by interface from ServiceFactory; the rows it reads come from MemoryStore, reset in
     * seed.
     */
    private final DispBatchApplicationService service = ServiceFactory.getService(DispBatchApplicationService.class);

    /**
     * Ids of the rows seed saves, read back by each test.
     */
    private long dispBatchId;
    private long waitDisp1;
    private long waitDisp2;
    private long apprem1;
    private long apprem2;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject person = TestData.row("soecs_appremperson", "name", "Li", "type", "1");
        // One registration and one appointee with two appointments under it; each wait-dispatch
        // row names its own appointment and carries its own instanceid.
        long reg = TestData.row("soecadm_appremreg", "billno", "REG-1", "appremper", person).getLong("id");
        apprem1 = TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", "1", "appremper", person).getLong("id");
        apprem2 = TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", "1", "appremper", person).getLong("id");
        waitDisp1 = TestData.row("soecadm_waitdisp", "appremid", apprem1, "appremregid", reg, "appremper", person,
                "activitystatus", "0", "instanceid", 501L).getLong("id");
        waitDisp2 = TestData.row("soecadm_waitdisp", "appremid", apprem2, "appremregid", reg, "appremper", person,
                "activitystatus", "0", "instanceid", 502L).getLong("id");
        // OA status "B" is the state the callback tests move from: to "D" on completion and to "A"
        // on error.
        DynamicObject batch = TestData.build("soecadm_dispbatch", "billno", "DB-1", "oabillstatus", "B",
                "dispbillstatus", "B", "billstatus", "A");
        TestData.entry(batch, "dispbatchapprem", "waitdisp", waitDisp1, "appremid", apprem1, "appremregid", reg,
                "appremper", person, "postpattern", "1", "ismainpost", "1");
        // The second entry has ismainpost "0", which completion copies to its wait-dispatch row.
        TestData.entry(batch, "dispbatchapprem", "waitdisp", waitDisp2, "appremid", apprem2, "appremregid", reg,
                "appremper", person, "postpattern", "1", "ismainpost", "0");
        // save returns the generated id as a Long.
        dispBatchId = (Long) MemoryStore.save(batch);
    }

    @Test
    void oaCompletionUpdatesBatchAndWaitDispatch() {
        Date effect = DateUtils.getMinusDate(-3);
        // Only waitDisp2 gets a per-entry date; waitDisp1, left out of that list, takes the
        // batch-wide effect date passed before it.
        BizResult result = service.updateDispBatchByOAApi(String.valueOf(dispBatchId), "NO-7", "Title", "Org",
                effect, Collections.emptyMap(), List.of(Map.of(String.valueOf(waitDisp2), "2030-01-02")),
                Collections.emptyList());

        assertTrue(result.getSuccess());
        DynamicObject batch = TestData.load("soecadm_dispbatch", dispBatchId);
        // Completion sets OA status "D", stores the dispatch number, moves both wait-dispatch rows
        // to "1" and writes one soebs_appedirecord row.
        assertEquals("D", batch.getString("oabillstatus"));
        assertEquals("NO-7", batch.getString("dispbatchnumber"));
        assertEquals("1", TestData.load("soecadm_waitdisp", waitDisp1).getString("activitystatus"));
        assertEquals("1", TestData.load("soecadm_waitdisp", waitDisp2).getString("activitystatus"));
        assertEquals(effect, TestData.load("soecadm_waitdisp", waitDisp1).getDate("actuallyeffectdate"));
        assertEquals("0", TestData.load("soecadm_waitdisp", waitDisp2).getString("ismainpost"));
        assertEquals(1, MemoryStore.rows("soebs_appedirecord").size());
    }

    @Test
    void rejectsBadIdsAndProbationPeriods() {
        // A batch id that is not a number fails with SOEBSOI_001.
        assertCode("SOEBSOI_001", service.updateDispBatchByOAApi("abc", "NO-7", "T", "O", new Date(),
                Collections.emptyMap(), Collections.emptyList(), Collections.emptyList()));
        // A probation of 61 months is refused with SOEBSOI_005, while 6 passes further down.
        assertCode("SOEBSOI_005", call(List.of(Map.of(String.valueOf(waitDisp1), "61"))));
        // Different probations for entries of one batch, 6 and 12, are refused with SOEBSOI_006;
        // the same 6 for both passes.
        assertCode("SOEBSOI_006", call(List.of(Map.of(String.valueOf(waitDisp1), "6",
                String.valueOf(waitDisp2), "12"))));
        // None of the refused calls changed the batch: its OA status is still "B".
        assertEquals("B", TestData.load("soecadm_dispbatch", dispBatchId).getString("oabillstatus"));

        assertTrue(call(List.of(Map.of(String.valueOf(waitDisp1), "6", String.valueOf(waitDisp2), "6"))).getSuccess());
        DynamicObject batch = TestData.load("soecadm_dispbatch", dispBatchId);
        // The second entry, waitDisp2's, receives the 6 months.
        assertEquals(6, batch.getDynamicObjectCollection("dispbatchapprem").get(1).getInt("probtionperiod"));
    }

    @Test
    void probationPeriodsApplyWithoutPerEntryDates() {
        // An empty date list with a probation map still succeeds, and entry 0, waitDisp1's,
        // receives 6 months.
        BizResult result = service.updateDispBatchByOAApi(String.valueOf(dispBatchId), "NO-7", "T", "O", new Date(),
                Collections.emptyMap(), Collections.emptyList(), List.of(Map.of(String.valueOf(waitDisp1), "6")));
        assertTrue(result.getSuccess());
        DynamicObject batch = TestData.load("soecadm_dispbatch", dispBatchId);
        assertEquals(6, batch.getDynamicObjectCollection("dispbatchapprem").get(0).getInt("probtionperiod"));
    }

    private static void assertCode(String code, BizResult result) {
        assertFalse(result.getSuccess());
        // Matches the code by its "code=" text in the result's toString, and shows the full text
        // as the failure message.
        assertTrue(result.toString().contains("code=" + code), result.toString());
    }

    private BizResult call(List<Map<String, String>> probation) {
        // Always sends a date only for waitDisp1, so the rejection tests differ in the probation
        // list alone.
        return service.updateDispBatchByOAApi(String.valueOf(dispBatchId), "NO-7", "T", "O", new Date(),
                Collections.emptyMap(), List.of(Map.of(String.valueOf(waitDisp1), "2030-01-02")), probation);
    }

    @Test
    void oaErrorSetsStatusA() {
        // The error callback moves the batch and both wait-dispatch rows to "A"; a non-numeric id
        // fails.
        BizResult result = service.updateErrorStatus4OAApi(String.valueOf(dispBatchId));
        assertTrue(result.getSuccess());
        assertEquals("A", TestData.load("soecadm_dispbatch", dispBatchId).getString("oabillstatus"));
        assertEquals("A", TestData.load("soecadm_waitdisp", waitDisp1).getString("activitystatus"));
        assertEquals("A", TestData.load("soecadm_waitdisp", waitDisp2).getString("activitystatus"));
        assertFalse(service.updateErrorStatus4OAApi("x").getSuccess());

        DynamicObject batch = TestData.load("soecadm_dispbatch", dispBatchId);
        // Once the batch has OA status "D" the error callback is refused with SOEBSOI_003.
        batch.set("oabillstatus", "D");
        MemoryStore.save(batch);
        assertCode("SOEBSOI_003", service.updateErrorStatus4OAApi(String.valueOf(dispBatchId)));
    }

    @Test
    void effectDateAndSuspensionPerAppointment() {
        // A finished batch, dispbillstatus "D", with an entry for apprem1 only, plus a suspension
        // row for apprem1.
        DynamicObject done = TestData.build("soecadm_dispbatch", "dispbillstatus", "D", "dispbatchnumber", "N-1");
        TestData.entry(done, "dispbatchapprem", "appremid", apprem1, "actuallyeffectdate", DateUtils.getMinusDate(-4),
                "apositionname", "Director", "rpositionname", "Deputy");
        MemoryStore.save(done);
        long suspend = TestData.row("soecadm_dispsuspend", "apprem", apprem1, "dispbatchid", 5L).getLong("id");

        // One result per requested id, in request order: apprem1 gets the batch's number, effect
        // date, position names and its suspension row, while apprem2, found in neither, keeps its
        // id with nulls.
        List<DispSuSpendEntity> result = service.getEffectDateAndDispSuSpendInfoByAppremIds(List.of(apprem1, apprem2));

        assertEquals(2, result.size());
        DispSuSpendEntity first = result.get(0);
        assertEquals(DateUtils.getMinusDate(-4), first.getActuallyEffectDate());
        assertEquals("N-1", first.getDispBatchNumber());
        assertEquals("Director", first.getAPositionName());
        assertEquals("Deputy", first.getRPositionName());
        assertEquals(suspend, first.getObj().getLong("id"));
        assertEquals(apprem2, result.get(1).getAppremId());
        assertNull(result.get(1).getActuallyEffectDate());
        assertNull(result.get(1).getObj());
    }

    @Test
    void cadreInfoOnlyForTheLatestDateOfThePerson() {
        // Sun and Zhou share one employee and HR person; the info map reports that HR person's id.
        DynamicObject employee = TestData.row("hrpi_employee", "name", "Sun");
        DynamicObject hrPerson = TestData.row("hrpi_person", "name", "Sun");
        DynamicObject sun = TestData.row("soecs_appremperson", "name", "Sun", "employee", employee, "person", hrPerson);
        DynamicObject other = TestData.row("soecs_appremperson", "name", "Zhou", "employee", employee, "person", hrPerson);
        DynamicObject org = TestData.row("bos_org", "name", "HQ");
        DynamicObject batch = TestData.build("soecadm_dispbatch", "billno", "DB-9", "org", org);
        long a1 = 7001L;
        long a2 = 7002L;
        // Sun's entries: a1 is the main post with position 81 and a2 a second post with job 82,
        // both on 6 months' probation; 7003 belongs to Zhou and 7004 has no probation.
        TestData.entry(batch, "dispbatchapprem", "appremid", a1, "appremper", sun, "probtionperiod", 6,
                "actuallyeffectdate", DateUtils.getMinusDate(-5), "ismainpost", "1", "postpattern", "1", "position", 81L);
        TestData.entry(batch, "dispbatchapprem", "appremid", a2, "appremper", sun, "probtionperiod", 6,
                "actuallyeffectdate", DateUtils.getMinusDate(-10), "ismainpost", "0", "postpattern", "2", "job", 82L);
        TestData.entry(batch, "dispbatchapprem", "appremid", 7003L, "appremper", other, "probtionperiod", 3,
                "actuallyeffectdate", DateUtils.getMinusDate(-30));
        TestData.entry(batch, "dispbatchapprem", "appremid", 7004L, "appremper", sun,
                "actuallyeffectdate", DateUtils.getMinusDate(-40));
        long batchId = (Long) MemoryStore.save(batch);
        // Only a1 and a2 get wait-dispatch rows linking them to the saved batch; 7003 and 7004 get
        // none.
        for (long apprem : new long[]{a1, a2}) {
            TestData.row("soecadm_waitdisp", "appremid", apprem, "dispbatchid", batchId, "appremper", sun);
        }

        // Asked for a2 the service returns one map for Sun with two offices, a1's first and a2's
        // second, while asked for a1 it returns nothing.
        List<Map<String, Object>> latest = service.isNewDate4CadreInfoMan(a2, false);
        assertEquals(1, latest.size());
        Map<String, Object> info = latest.get(0);
        assertEquals(hrPerson.getLong("id"), info.get("person"));
        assertEquals(org.getLong("id"), info.get("org"));
        assertEquals("DB-9", info.get("dispbillno"));
        List<Map<String, Object>> offices = (List<Map<String, Object>>) info.get("officeInfos");
        assertEquals(2, offices.size());
        assertEquals(6, offices.get(0).get("probationmonth"));
        assertEquals(81L, offices.get(0).get("position"));
        assertEquals(82L, offices.get(1).get("job"));

        assertTrue(service.isNewDate4CadreInfoMan(a1, false).isEmpty());

        // A soecadm_appremcoll row for a1 with its own effect date; with the second argument true,
        // a1 now yields one map whose first office takes that row's effectdate.
        TestData.row("soecadm_appremcoll", "appremid", a1, "effectdate", DateUtils.getMinusDate(-20));
        List<Map<String, Object>> recalled = service.isNewDate4CadreInfoMan(a1, true);
        assertEquals(1, recalled.size());
        List<Map<String, Object>> recalledOffices = (List<Map<String, Object>>) recalled.get(0).get("officeInfos");
        assertEquals(DateUtils.getMinusDate(-20), recalledOffices.get(0).get("effectivedate"));
    }
}

/*
 * Checks that an investigation record copies the result of the democratic evaluation that runs
 * before it. Seed builds a registration for appremPer with two items. Item A's plan runs
 * DEMEVALPER at seq 1 and INVRECORD at seq 2. It adds a finished (evaltaskstatus "3") real-name
 * (realorcryptonym "1") evaluation with two external evaluators, and a person row holding counts,
 * voters and option votes. A second row for another person must not be picked. A
 * soecadm_demevalper row links the evaluation to the registration. Records are generated through
 * the activity queue, or built directly and filled by initDemEval.
 */
package kd.sihc.soecadm.business.domain.investireport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.domain.investireport.service.InvRecordDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * The investigation record copies the result of the democratic evaluation that ran before it
 * (InvRecordDomainService.initDemEval), when the record is generated and when its form asks.
 */
class InvRecordDomainServiceTest {

    private static final long INVRECORD = 1101L;
    private static final long DEMEVALPER = 1102L;

    private long regId;
    private DynamicObject appremPer;
    private DynamicObject demEval;

    @BeforeEach
    void seed() {
        TestData.reset();
        appremPer = TestData.row("soecadm_appremper", "name", "Han Mei", "type", "1");
        DynamicObject other = TestData.row("soecadm_appremper", "name", "Someone", "type", "1");
        // The registration's appremper is what selects the matching evalrealentry row of the
        // evaluation.
        regId = (Long) TestData.row("soecadm_appremreg", "billno", "R1", "appremper", appremPer).getPkValue();
        long itemA = (Long) TestData.row("soecadm_apprem", "appremregid", regId).getPkValue();
        TestData.row("soecadm_apprem", "appremregid", regId);
        // the evaluation comes before the investigation record in the item's process
        DynamicObject plan = TestData.build("hrcs_activitygroupins", "bizbillid", itemA, "appremregid", regId);
        // Entry seq gives the process order: the evaluation (seq 1) runs before the record (seq
        // 2); the last test swaps this.
        TestData.entry(plan, "entryentity", "activity", DEMEVALPER, "status", "1", "seq", 1);
        TestData.entry(plan, "entryentity", "activity", INVRECORD, "status", "1", "seq", 2);
        MemoryStore.save(plan);
        TestData.row("hrcs_activity", "id", INVRECORD, "name", "record", "bizobj", "soecadm_invrecord");

        // the finished, real-name evaluation of the person
        DynamicObject voter1 = TestData.row("hrpi_employee", "name", "V1");
        DynamicObject voter2 = TestData.row("hrpi_employee", "name", "V2");
        demEval = TestData.build("soecadm_demeval", "evaltaskstatus", "3", "realorcryptonym", "1",
                "setexternaleval", "1");
        // External evaluator rows get fixed ids 71 and 72, which the person row lists in
        // evaluatorrealid_tag.
        TestData.entry(demEval, "outpelentry", "id", 71L, "evaloroutname", "Outsider A",
                "evalorouttel", "111");
        TestData.entry(demEval, "outpelentry", "id", 72L, "evaloroutname", "Outsider B", "evalorouttel", "222");
        // totalevalnum 12 and waiverevalnum 1 are expected back as demparnum and demabstention.
        DynamicObject row = TestData.entry(demEval, "evalrealentry", "appremper", appremPer, "totalevalnum", 12,
                "waiverevalnum", 1, "evaluatorrealid_tag", "71,72", "indicatorevaltype", "10");
        // This other person's row has 99 participants; seeing 12 on the record proves the right
        // row was used.
        TestData.entry(demEval, "evalrealentry", "appremper", other, "totalevalnum", 99);
        TestData.entry(row, "employees", "fbasedataid", voter1);
        TestData.entry(row, "employees", "fbasedataid", voter2);
        // set as a whole: rows of "fbasedataid" make it a multi-select collection
        row.set("employees", row.getDynamicObjectCollection("employees"));
        // Option votes 7, 4 and 1 on the person row: 7 goes to demexcellent and 4 to demcompetent,
        // while dembascom stays unset.
        TestData.entry(row, "subperevalentity", "optname", "优秀", "optvotes", 7);
        TestData.entry(row, "subperevalentity", "optname", "称职", "optvotes", 4);
        TestData.entry(row, "subperevalentity", "optname", "其他", "optvotes", 1);
        // Reloaded so the test holds the stored evaluation and can change and save it again.
        demEval = TestData.load("soecadm_demeval", MemoryStore.save(demEval));
        TestData.row("soecadm_demevalper", "appremregid", regId, "demevalid", demEval.getPkValue());
    }

    private DynamicObject generateRecord() {
        JSONObject msg = new JSONObject();
        msg.put("activityId", INVRECORD);
        msg.put("instanceId", 5555L);
        msg.put("bizBillId", regId);
        msg.put("sla", 2);
        msg.put("bindBizKey", "soecadm_invrecord");
        MQFactory.get().createSimplePublisher("sihc", "kd.hr.soecadm.soecadm_activity_queue").publish(msg);
        // The last delivery on the queue must carry no error, so a consumer exception fails here
        // instead of showing up as a missing row.
        List<MQFactory.Delivery> ds = MQFactory.get().getDeliveries("kd.hr.soecadm.soecadm_activity_queue");
        assertNull(ds.get(ds.size() - 1).error);
        List<DynamicObject> rows = MemoryStore.rows("soecadm_invrecord");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    void generatedRecordCopiesTheRealNameEvaluation() {
        DynamicObject record = generateRecord();

        // "1" marks that an evaluation ran before this record; the last test gets "2".
        assertEquals("1", record.getString("relationdemeval"));
        assertEquals(Boolean.TRUE, record.get("demappr"));
        assertEquals(Boolean.TRUE, record.get("demevaloverwrite"));
        assertEquals(12, record.getInt("demparnum"));
        assertEquals(1, record.getInt("demabstention"));
        // The two voters of the person row become the record's participants.
        assertEquals(2, record.getDynamicObjectCollection("mulpersonfield").size());
        DynamicObjectCollection ext = record.getDynamicObjectCollection("extevaluatorentity");
        // External evaluators are copied in their stored order, with name and telephone.
        assertEquals(2, ext.size());
        assertEquals("Outsider A", ext.get(0).getString("extname"));
        assertEquals("222", ext.get(1).getString("exttelephone"));
        // setexternaleval is taken from the evaluation.
        assertEquals("1", record.getString("setexternaleval"));
        assertEquals(7, record.getInt("demexcellent"));
        assertEquals(4, record.getInt("demcompetent"));
        assertNull(record.get("dembascom"));
    }

    @Test
    void formCopiesTheAnonymousEvaluationOnceAndOnlyWhenFinished() {
        // The service is looked up by the record's entity name.
        InvRecordDomainService service = ServiceFactory.getService("soecadm_invrecord");
        // A new, unsaved record with setexternaleval "0", so a copied "1" is visible.
        DynamicObject record = TestData.build("soecadm_invrecord", "appremregid", regId, "activitystatus", "0",
                "appremper", appremPer, "setexternaleval", "0");

        // evaluation still running: nothing is copied
        demEval.set("evaltaskstatus", "2");
        MemoryStore.save(demEval);
        service.initDemEval(record, null);
        // demappr is TRUE because an evaluation is linked, but demevaloverwrite stays FALSE while
        // the evaluation is unfinished.
        assertEquals(Boolean.TRUE, record.get("demappr"));
        assertEquals(Boolean.FALSE, record.get("demevaloverwrite"));

        // anonymous evaluation finished: the header's participants and external evaluators are copied
        demEval.set("evaltaskstatus", "3");
        // Anonymous mode: participants and external evaluators now come from the evaluation's
        // header instead of the person row.
        demEval.set("realorcryptonym", "2");
        TestData.entry(demEval, "mulpersonfield", "fbasedataid", TestData.row("hrpi_employee", "name", "V3"));
        TestData.entry(demEval, "extevaluatorentity", "extname", "Outsider C", "exttelephone", "333");
        MemoryStore.save(demEval);
        service.initDemEval(record, null);
        assertEquals(Boolean.TRUE, record.get("demevaloverwrite"));
        // Only V3 from the header counts, not the two real-name voters of the person row.
        assertEquals(1, record.getDynamicObjectCollection("mulpersonfield").size());
        assertEquals("Outsider C", record.getDynamicObjectCollection("extevaluatorentity").get(0).getString("extname"));
        assertEquals("1", record.getString("setexternaleval"));
        // The option votes still come from the person row, so demexcellent remains 7.
        assertEquals(7, record.getInt("demexcellent"));

        // once copied, a changed evaluation is not copied again
        record.set("demexcellent", BigDecimal.ONE);
        service.initDemEval(record, null);
        assertEquals(1, record.getInt("demexcellent"));
    }

    @Test
    void recordBeforeTheEvaluationCopiesNothing() {
        MemoryStore.rows("hrcs_activitygroupins").forEach(plan -> {
            // Moves DEMEVALPER's entry to seq 3, after the record's seq 2, so the evaluation no
            // longer precedes the record.
            plan.getDynamicObjectCollection("entryentity").get(0).set("seq", 3);
            MemoryStore.save(plan);
        });
        DynamicObject record = generateRecord();
        assertEquals("2", record.getString("relationdemeval"));
        assertEquals(Boolean.FALSE, record.get("demappr"));
        assertEquals(Boolean.FALSE, record.get("demevaloverwrite"));
        // Nothing is copied, so the participant count stays unset.
        assertNull(record.get("demparnum"));
    }
}

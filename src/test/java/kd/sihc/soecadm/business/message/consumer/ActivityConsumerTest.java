package kd.sihc.soecadm.business.message.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * The workflow publishes an activity message; ActivityConsumer builds the activity bill of the
 * bound entity through the entity's hook (generateBill) and marks the bills of the activity in approval.
 */
class ActivityConsumerTest {

    private static final String QUEUE = "kd.hr.soecadm.soecadm_activity_queue";

    /** Every entity that servicehelper/ServiceFactory maps to an activity-bill hook. */
    private static final String[] HOOK_ENTITIES = {"soecadm_motion", "soecadm_announce", "soecadm_discdeci",
        "soecadm_intconvo", "soecadm_invsolution", "soecadm_invrecord", "soecadm_waitdisp", "soecadm_demrec",
        "soecadm_subcheck", "soecadm_convo", "soecadm_pubper", "soecadm_outaudit", "soecadm_reviewfile",
        "soecadm_complaintrep", "soecadm_solicitsup", "soecadm_personalrep", "soecadm_demevalper"};

    private long regId;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject org = TestData.row("haos_adminorghr", "name", "HQ");
        DynamicObject person = TestData.row("hrpi_person", "name", "Li Lei", "number", "P001");
        DynamicObject appremPer = TestData.row("soecadm_appremper", "name", "Li Lei", "type", "0");
        regId = (Long) TestData.row("soecadm_appremreg", "billno", "REG-1", "org", org, "hrperson", person,
                "appremper", appremPer, "isacrpersonnel", "1", "appremstatus", "B").getPkValue();
        DynamicObject appoint = TestData.row("hbss_appointtype", "name", "appoint", "group", 1010L);
        DynamicObject remove = TestData.row("hbss_appointtype", "name", "remove", "group", 1020L);
        DynamicObject company = TestData.row("haos_adminorghr", "name", "Company");
        TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "1",
                "appointtype", appoint, "company", company, "postpattern", "1");
        TestData.row("soecadm_apprem", "appremregid", regId, "appremtype", "2", "appointtype", remove,
                "company", company, "postpattern", "1");
    }

    private static MQFactory.Delivery publish(JSONObject msg) {
        MQFactory.get().createSimplePublisher("sihc", QUEUE).publish(msg.toJSONString());
        List<MQFactory.Delivery> all = MQFactory.get().getDeliveries(QUEUE);
        return all.get(all.size() - 1);
    }

    private static JSONObject message(String entity, long activityId, long bizBillId) {
        JSONObject msg = new JSONObject();
        msg.put("activityId", activityId);
        msg.put("instanceId", activityId + 1000);
        msg.put("bizBillId", bizBillId);
        msg.put("sla", 3);
        msg.put("bindBizKey", entity);
        return msg;
    }

    private static DynamicObject onlyBill(String entity) {
        List<DynamicObject> rows = MemoryStore.rows(entity);
        assertEquals(1, rows.size(), entity);
        return rows.get(0);
    }

    @Test
    void eachHookBuildsItsBillFromTheMessage() {
        long activityId = 500;
        for (String entity : HOOK_ENTITIES) {
            activityId++;
            TestData.row("hrcs_activity", "id", activityId, "name", entity, "bizobj", entity);
            MQFactory.Delivery delivery = publish(message(entity, activityId, regId));
            assertEquals(null, delivery.error, entity);
            assertEquals(List.of(delivery.messageId), delivery.acker.getAcked(), entity);
            List<DynamicObject> bills = MemoryStore.rows(entity);
            assertFalse(bills.isEmpty(), entity);
            for (DynamicObject bill : bills) {
                assertEquals(activityId, bill.getLong("activityid"), entity);
                assertEquals(regId, bill.getLong("appremregid"), entity);
                assertEquals("0", bill.getString("activitystatus"), entity);
                // the activity's bills are marked in approval after they are built
                assertEquals("1", bill.getString("operatestatus"), entity);
            }
        }
        // merging hooks: one bill holding both items
        assertEquals(2, onlyBill("soecadm_motion").getDynamicObjectCollection("perpositionentity").size());
        // waitdisp does not merge: one bill per item, each with the registration's cross-personnel flag
        List<DynamicObject> waitDisps = MemoryStore.rows("soecadm_waitdisp");
        assertEquals(2, waitDisps.size());
        waitDisps.forEach(bill -> assertEquals("1", bill.getString("isacrpersonnel")));
        assertEquals("1", onlyBill("soecadm_demevalper").getString("isacrpersonnel"));
        assertEquals("1", onlyBill("soecadm_announce").getString("announcertype"));
        DynamicObject demrec = onlyBill("soecadm_demrec");
        assertEquals("1", demrec.getString("demrectypemeet"));
        assertEquals("1", demrec.getString("demrectypetalk"));
        // the decision draft lists only the appointment items
        DynamicObject discdeci = onlyBill("soecadm_discdeci");
        List<DynamicObject> appointRows = discdeci.getDynamicObjectCollection("naentryentity");
        assertEquals(1, appointRows.size());
        assertEquals("Company", appointRows.get(0).getString("nacompany.name"));
        assertEquals("1", discdeci.getString("apostpattern"));
        // the sub-check hook opens the four check activities for the person
        for (String check : new String[]{"soecadm_arcver", "soecadm_comver", "soecadm_repver", "soecadm_solver"}) {
            DynamicObject row = onlyBill(check);
            assertEquals(regId, row.getLong("appremregid"), check);
            assertEquals("Li Lei", row.getString("fullname"), check);
        }
        // the investigation record starts blank, not yet overwritten by an evaluation
        DynamicObject invRecord = onlyBill("soecadm_invrecord");
        assertEquals(Boolean.FALSE, invRecord.get("demevaloverwrite"));
        assertEquals("0", invRecord.getString("setexternaleval"));
        assertEquals("0", invRecord.getString("relationdemeval"));
    }

    @Test
    void faultyMessagesBuildNoBill() {
        TestData.row("hrcs_activity", "id", 801L, "name", "motion", "bizobj", "soecadm_motion");
        // a business bill without items: nothing to build, the message is still acked
        MQFactory.Delivery noItems = publish(message("soecadm_motion", 801, 424242L));
        assertEquals(List.of(noItems.messageId), noItems.acker.getAcked());
        assertTrue(MemoryStore.rows("soecadm_motion").isEmpty());
        // an entity without a hook: the consumer fails, the message is neither acked nor denied
        MQFactory.Delivery unknown = publish(message("soecadm_unknown", 801, regId));
        assertNotNull(unknown.error);
        assertTrue(unknown.acker.getAcked().isEmpty());
        assertTrue(unknown.acker.getDenied().isEmpty());
        // a message without sla fails before any bill is built
        JSONObject noSla = message("soecadm_motion", 801, regId);
        noSla.remove("sla");
        MQFactory.Delivery missingSla = publish(noSla);
        assertNotNull(missingSla.error);
        assertTrue(MemoryStore.rows("soecadm_motion").isEmpty());
    }
}

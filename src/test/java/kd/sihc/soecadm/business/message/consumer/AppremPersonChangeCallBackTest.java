/*
 * Publishes change-service answers as JSON text onto two in-memory queues, one for notices and one
 * for effect results, then checks how the consumers update bills, log rows, positions and related
 * records. A notice carries billid and operation and updates only the soecadm_peraffairsinfo row
 * matching both. An effect result arrives as an array and settles the affairs bill, its log row
 * and the positions involved. Bills and people come from the static helpers of
 * PersAffairsApplicationServiceTest, so their setup is shared with that test.
 */
package kd.sihc.soecadm.business.message.consumer;

import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.affairsBill;
import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.log;
import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.person;
import static kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationServiceTest.registeredBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * The change service's answers, delivered on the two callback queues the bills name.
 */
class AppremPersonChangeCallBackTest {

    /**
     * The two queues differ in payload: the notice queue gets a single object, the effect queue an
     * array.
     */
    private static final String NOTICE_QUEUE = "kd.hr.soecadm.soecadm_apprem_notice_result_queue";
    private static final String EFFECT_QUEUE = "kd.hr.soecadm.soecadm_apprem_result_queue";

    /**
     * Empties the stores so rows left by one test never satisfy the lookups of another.
     */
    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * toString on a fastjson object or array yields its JSON text; the delivery returned is the
     * last one recorded for the queue, which is the one just published.
     */
    private static MQFactory.Delivery publish(String queue, Object message) {
        MQFactory.get().createSimplePublisher("hr", queue).publish(message.toString());
        List<MQFactory.Delivery> all = MQFactory.get().getDeliveries(queue);
        return all.get(all.size() - 1);
    }

    /**
     * Each call adds a new pending row (affstatus 0), so one bill can hold several log rows that
     * differ only in operatetype.
     */
    private static DynamicObject logRow(DynamicObject bill, String operation) {
        return TestData.row("soecadm_peraffairsinfo", "affbillid", bill.getPkValue(), "affbillno",
            bill.getString("billno"), "operatetype", operation, "affstatus", "0");
    }

    /**
     * billid is sent as a string, and success is a Boolean so a test can send it as null.
     */
    private static JSONObject notice(DynamicObject bill, String operation, Boolean success, String errMsg) {
        JSONObject msg = new JSONObject();
        msg.put("billid", String.valueOf(bill.getPkValue()));
        msg.put("operation", operation);
        msg.put("success", success);
        msg.put("errMsg", errMsg);
        return msg;
    }

    @Test
    void noticeResultsMarkTheirLogRows() {
        DynamicObject b1 = affairsBill("AFF-1", person("Zhang"), 1330L);
        DynamicObject b2 = affairsBill("AFF-2", person("Li"), 1310L);
        logRow(b1, "1010");
        logRow(b2, "1010");
        // b2 now has rows for 1010 and 1040, which shows that a notice picks its row by operation
        // as well as by bill.
        DynamicObject stop = logRow(b2, "1040");

        MQFactory.Delivery ok = publish(NOTICE_QUEUE, notice(b1, "1010", true, null));
        MQFactory.Delivery no = publish(NOTICE_QUEUE, notice(b2, "1010", false, "person is leaving"));
        // Both answers are acked: a refusal is a handled outcome, not a consumer failure.
        assertTrue(ok.acker.getAcked().contains(ok.messageId) && no.acker.getAcked().contains(no.messageId));

        // Success sets the row to 1; failure sets it to 2 and copies errMsg into affairsinfo_tag.
        assertEquals("1", log(b1.getPkValue(), "1010").getString("affstatus"));
        DynamicObject failed = log(b2.getPkValue(), "1010");
        assertEquals("2", failed.getString("affstatus"));
        assertEquals("person is leaving", failed.getString("affairsinfo_tag"));
        // the stop log of the same bill is another row, untouched
        assertEquals("0", TestData.load("soecadm_peraffairsinfo", stop.getPkValue()).getString("affstatus"));

        // an answer without its success flag, and one for a bill without a log row, change nothing
        MQFactory.Delivery d = publish(NOTICE_QUEUE, notice(b2, "1040", null, null));
        // With success null the consumer still finishes without error, and the 1040 row stays
        // pending.
        assertNull(d.error);
        assertEquals("0", TestData.load("soecadm_peraffairsinfo", stop.getPkValue()).getString("affstatus"));
        // b3 has no log row, and log still returning null afterwards shows the consumer does not
        // create one from a notice.
        DynamicObject b3 = affairsBill("AFF-3", person("Wang"), 1310L);
        publish(NOTICE_QUEUE, notice(b3, "1010", true, null));
        assertNull(log(b3.getPkValue(), "1010"));
    }

    /**
     * Unlike notice, billId is the raw primary key, and msgSynActionId is read from the bill's
     * affaction reference.
     */
    private static JSONArray effect(DynamicObject bill, boolean success, String errMsg, Long newDepEmpId, Long recordId) {
        JSONObject res = new JSONObject();
        res.put("billId", bill.getPkValue());
        res.put("success", success);
        res.put("errMsg", errMsg);
        res.put("newDepEmpId", newDepEmpId);
        res.put("recordId", recordId);
        res.put("msgSynActionId", bill.getLong("affaction.id"));
        JSONArray array = new JSONArray();
        array.add(res);
        return array;
    }

    @Test
    void effectResultsFinishOrFailTheirBills() {
        // The first element of each returned array is used as the person row.
        DynamicObject[] zhang = person("Zhang");
        DynamicObject[] li = person("Li");
        DynamicObject done = registeredBill("AFF-1", zhang);
        DynamicObject refused = registeredBill("AFF-2", li);
        // The dark position starts enabled so the later check can see the refusal disable it.
        DynamicObject darkPosition = TestData.row("hbpm_positionhr", "name", "dark", "enable", "1",
            "isdarkposition", "1");
        DynamicObject oldPosition = TestData.row("hbpm_positionhr", "name", "old", "enable", "1");
        // positions stored as ids, as the affairs builder and the dark-position check store them
        done.set("rposition", oldPosition.getPkValue());
        MemoryStore.save(done);
        refused.set("aposition", darkPosition.getPkValue());
        // affresult 1 is the state before the answer; the refusal turns it into 3.
        refused.set("affresult", "1");
        MemoryStore.save(refused);
        logRow(done, "1020");
        logRow(refused, "1020");
        DynamicObject newDepemp = TestData.row("hrpi_depemp", "person", zhang[0].getPkValue());
        // The change record links to the bill by billid; its entries name the new hrpi_depemp
        // (chgmode 0, idafter) and the person (chgmode 1, idbefore).
        DynamicObject rec = TestData.row("hpfs_chgrecord", "billid", done.getPkValue(), "status", "1");
        TestData.entry(rec, "entryentity", "entity", "hrpi_depemp", "chgmode", "0", "idafter", newDepemp.getPkValue());
        TestData.entry(rec, "entryentity", "entity", "hrpi_person", "chgmode", "1", "idbefore", zhang[0].getPkValue());
        MemoryStore.save(rec);

        // The casts are needed because getPkValue returns Object while effect takes Long ids.
        MQFactory.Delivery ok = publish(EFFECT_QUEUE, effect(done, true, null, (Long) newDepemp.getPkValue(),
            (Long) rec.getPkValue()));
        // A refusal carries no new employment id or record id.
        MQFactory.Delivery no = publish(EFFECT_QUEUE, effect(refused, false, "position is closed", null, null));

        assertTrue(ok.acker.getAcked().contains(ok.messageId) && no.acker.getAcked().contains(no.messageId));
        // Reloads from the store so the assertions see what the consumer saved, not the local
        // copies.
        DynamicObject doneBill = TestData.load("soecadm_appremaffairs", done.getPkValue());
        assertEquals("1", doneBill.getString("validstatus"));
        assertEquals("2", doneBill.getString("affresult"));
        // The new employment id from the message is stored in anewdepempid.
        assertEquals(newDepemp.getPkValue(), doneBill.getLong("anewdepempid"));
        assertEquals("1", log(done.getPkValue(), "1020").getString("affstatus"));
        // the position left on success is disabled
        assertEquals("0", TestData.load("hbpm_positionhr", oldPosition.getPkValue()).getString("enable"));
        // A coordination log row must pair the new employment with Zhang's person id.
        assertTrue(MemoryStore.rows("soebs_coordinatelog").stream()
            .anyMatch(n -> n.getLong("depemp") == (Long) newDepemp.getPkValue()
                && n.getLong("person") == (Long) zhang[0].getPkValue()));

        DynamicObject refusedBill = TestData.load("soecadm_appremaffairs", refused.getPkValue());
        assertEquals("0", refusedBill.getString("validstatus"));
        assertEquals("3", refusedBill.getString("affresult"));
        DynamicObject failedLog = log(refused.getPkValue(), "1020");
        assertEquals("2", failedLog.getString("affstatus"));
        assertEquals("position is closed", failedLog.getString("affairsinfo_tag"));
        // Every collection row tied to the refused bill's appointment must carry sync status 3.
        for (DynamicObject coll : MemoryStore.rows("soecadm_appremcoll")) {
            if (coll.getLong("appremid") == refused.getLong("appointid")) {
                assertEquals("3", coll.getString("syncstatus"));
            }
        }
        // the dark position made for the refused appointment is disabled again
        assertEquals("0", TestData.load("hbpm_positionhr", darkPosition.getPkValue()).getString("enable"));
    }
}

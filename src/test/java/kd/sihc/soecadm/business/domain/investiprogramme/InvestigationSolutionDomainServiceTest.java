/*
 * Checks that a generated investigation programme preselects the investigation methods whose
 * activities are planned for the registration's items. Seed adds a registration with items A and B
 * and the programme activity bound to soecadm_invsolution. Each test saves activity group instance
 * rows per item and publishes an activity message for the registration on the activity queue. It
 * then expects exactly one soecadm_invsolution row and reads its invmethodoption.
 */
package kd.sihc.soecadm.business.domain.investiprogramme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * The investigation programme preselects the investigation methods whose activities are
 * planned for the items (its stop is tested with the other hooks in ActivityBillApplicationServiceTest).
 */
class InvestigationSolutionDomainServiceTest {

    private static final long PROGRAMME = 1301L;

    private long regId;
    private long itemA;
    private long itemB;

    @BeforeEach
    void seed() {
        TestData.reset();
        regId = (Long) TestData.row("soecadm_appremreg", "billno", "R1").getPkValue();
        itemA = (Long) TestData.row("soecadm_apprem", "appremregid", regId).getPkValue();
        itemB = (Long) TestData.row("soecadm_apprem", "appremregid", regId).getPkValue();
        TestData.row("hrcs_activity", "id", PROGRAMME, "name", "programme", "bizobj", "soecadm_invsolution");
    }

    /**
     * Saves one activity group instance for an item holding a single activity row; status "1"
     * keeps the activity planned, "0" marks it taken out.
     */
    private void plan(long itemId, long activityId, String status) {
        DynamicObject ins = TestData.build("hrcs_activitygroupins", "bizbillid", itemId, "appremregid", regId);
        TestData.entry(ins, "entryentity", "activity", activityId, "activitytype", "0", "status", status, "seq", 1);
        MemoryStore.save(ins);
    }

    private DynamicObject generateProgramme() {
        JSONObject msg = new JSONObject();
        msg.put("activityId", PROGRAMME);
        msg.put("instanceId", 4444L);
        // bizBillId is the registration, not an item; the programme covers every item of the
        // registration.
        msg.put("bizBillId", regId);
        msg.put("sla", 5);
        msg.put("bindBizKey", "soecadm_invsolution");
        MQFactory.get().createSimplePublisher("sihc", "kd.hr.soecadm.soecadm_activity_queue").publish(msg);
        // Rows are read right after publish, so the test relies on the message having been
        // consumed by then.
        List<DynamicObject> rows = MemoryStore.rows("soecadm_invsolution");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    void generatedProgrammePreselectsThePlannedMethods() {
        // archive review (method 1) on item A, clean-government opinion (method 3) on item B,
        // the personal report (method 2) planned but taken out
        plan(itemA, 1201L, "1");
        plan(itemB, 1203L, "1");
        plan(itemB, 1202L, "0");
        // Activities 1201 (item A) and 1203 (item B) are planned and give "1,3"; 1202 has status
        // "0" and is dropped.
        assertEquals("1,3", generateProgramme().getString("invmethodoption"));
    }

    @Test
    void noPlannedMethodLeavesTheOptionEmpty() {
        plan(itemA, 1202L, "0");
        // The only plan is taken out, so the option stays null rather than an empty string.
        assertNull(generateProgramme().get("invmethodoption"));
    }
}

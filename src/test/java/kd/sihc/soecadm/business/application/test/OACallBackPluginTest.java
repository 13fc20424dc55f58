/*
 * Tests that dispatch-batch requests sent through the OA invokers are recorded as
 * soecadm_oadatatest rows, and that running "donothing" on such a row with OACallBackPlugin
 * attached applies the OA result to every recorded batch. batch() seeds a chain of one person,
 * registration, item, waiting-dispatch row and dispatch batch in OA status "B", with the batch
 * entry linking each upstream id. view() wraps a recorded row in a BillView carrying the plug-in.
 * The store is reset before each test, so row counts only see that test's data.
 */
package kd.sihc.soecadm.business.application.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The OA invokers record each request in soecadm_oadatatest; the test form's plug-in replays the recorded
 * batch ids as OA callbacks on operation "donothing".
 */
class OACallBackPluginTest {

    @BeforeEach
    void reset() {
        // Clears the in-memory store, so that records.size() == 2 counts only the two requests
        // made in the first test.
        TestData.reset();
    }

    /**
     * Builds one dispatch batch whose entry row names its waiting-dispatch row, item, registration
     * and person, so a callback on the batch can reach each of them; returns the id the store
     * assigned on save.
     */
    private static long batch(String billNo) {
        DynamicObject person = TestData.row("soecs_appremperson", "name", "Wang", "type", "1");
        long reg = TestData.row("soecadm_appremreg", "billno", "REG-" + billNo, "appremper", person).getLong("id");
        long apprem = TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", "1", "appremper", person)
                .getLong("id");
        long waitDisp = TestData.row("soecadm_waitdisp", "appremid", apprem, "appremregid", reg, "appremper", person,
                "activitystatus", "0").getLong("id");
        // "B" is the OA status before any callback; the tests expect it to become "D" after a
        // callback, or to stay "B".
        DynamicObject batch = TestData.build("soecadm_dispbatch", "billno", billNo, "oabillstatus", "B");
        TestData.entry(batch, "dispbatchapprem", "waitdisp", waitDisp, "appremid", apprem, "appremregid", reg,
                "appremper", person, "postpattern", "1");
        return (Long) MemoryStore.save(batch);
    }

    private static BillView view(DynamicObject record) {
        FormShowParameter parameter = new FormShowParameter();
        // Gives the view the test form's id, so the record and the plug-in run as that form.
        parameter.setFormId("soecadm_oadatatest");
        BillView view = new BillView(parameter, record);
        view.addPlugin(new OACallBackPlugin());
        return view;
    }

    @Test
    void recordedRequestsAreReplayedOnDoNothing() {
        long batch1 = batch("DB-1");
        long batch2 = batch("DB-2");
        // Both batch ids go into a single dispatch request, so one recorded row with two entries
        // is expected; this invoker returns null here.
        assertNull(new ExtDispAPIInvoker().invoke(List.of(Map.of("id", batch1), Map.of("id", batch2))));
        // The publicity invoker records its own request, which makes the second row; the filter on
        // name "disp" then picks the dispatch row.
        new ExtPublicityAPIInvoker().invoke(List.of(Map.of("id", 77L)));

        List<DynamicObject> records = MemoryStore.rows("soecadm_oadatatest");
        assertEquals(2, records.size());
        DynamicObject disp = records.stream().filter(r -> "disp".equals(r.getString("name"))).findFirst().get();
        DynamicObjectCollection entries = disp.getDynamicObjectCollection("entryentity");
        // Entry rows keep the order of the ids in the request: batch1 first, then batch2.
        assertEquals(List.of(batch1, batch2), List.of(entries.get(0).getLong("dataid"), entries.get(1).getLong("dataid")));
        // The large text field holds the request payload, which includes each batch id.
        assertTrue(entries.get(0).getString("largetextfield").contains(String.valueOf(batch1)));

        BillView view = view(disp);
        // The batch number and the effective date set on the form are what the callback copies
        // onto each batch and its entry rows.
        view.getModel().setValue("dispbatchnumber", "OA-9");
        view.getModel().setValue("effectivedate", DateUtils.getMinusDate(-1));
        assertTrue(view.invokeOperation("donothing").isSuccess());

        for (long id : new long[]{batch1, batch2}) {
            DynamicObject stored = TestData.load("soecadm_dispbatch", id);
            assertEquals("D", stored.getString("oabillstatus"));
            assertEquals("OA-9", stored.getString("dispbatchnumber"));
            assertEquals(DateUtils.getMinusDate(-1),
                    stored.getDynamicObjectCollection("dispbatchapprem").get(0).getDate("actuallyeffectdate"));
        }
        // The callback also moves the waiting-dispatch row's activity status from "0" to "1".
        assertEquals("1", MemoryStore.rows("soecadm_waitdisp").get(0).getString("activitystatus"));
    }

    @Test
    void emptyBatchNumberOrOtherOperationChangesNoBatch() {
        long batch1 = batch("DB-1");
        new ExtDispAPIInvoker().invoke(List.of(Map.of("id", batch1)));
        BillView view = view(MemoryStore.rows("soecadm_oadatatest").get(0));

        // "save" is not the callback operation, and "donothing" runs with no batch number set, so
        // neither one touches the batch and its status stays "B".
        view.invokeOperation("save");
        view.invokeOperation("donothing");

        assertEquals("B", TestData.load("soecadm_dispbatch", batch1).getString("oabillstatus"));
    }
}

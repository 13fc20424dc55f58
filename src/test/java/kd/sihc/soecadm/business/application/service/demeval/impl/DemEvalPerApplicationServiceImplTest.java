/*
 * Checks how terminating activity registrations through the evaluation-person hook reaches the
 * evaluation those persons sit in. The hook is fetched from ActivityBillCommonServiceFactory under
 * the entity name soecadm_demevalper, and its assembleActivityBill creates the person rows that
 * the test then links to one running evaluation. Terminating the first registration stops only its
 * person; terminating the second also ends the evaluation and its task.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;

/**
 * The hook of the evaluation persons' activity bills, as the activity consumer and the registration's
 * termination reach it through the factory.
 */
class DemEvalPerApplicationServiceImplTest {

    /**
     * Fetched again in reset for each test, after the store is cleared.
     */
    private AbstractActivityBillCommonService hook;

    @BeforeEach
    void reset() {
        TestData.reset();
        hook = ActivityBillCommonServiceFactory.getService("soecadm_demevalper");
    }

    /**
     * Creates a registration, with bill number "REG-" followed by the flag, and one appointment of
     * appremtype "1" under it.
     */
    private static DynamicObject registration(boolean acrPersonnel) {
        DynamicObject reg = TestData.row("soecadm_appremreg", "billno", "REG-" + acrPersonnel,
                "isacrpersonnel", acrPersonnel);
        TestData.row("soecadm_apprem", "appremregid", reg.getPkValue(), "appremtype", "1");
        return reg;
    }

    @Test
    void stopTerminatesEvaluationOnlyWhenAllItsPersonsStop() {
        DynamicObject regA = registration(false);
        DynamicObject regB = registration(false);
        // Both persons are built by the hook with the same 11L and count 3, each for its own
        // registration.
        DynamicObject perA = hook.assembleActivityBill(regA.getLong("id"), 11L, 21L, 3);
        DynamicObject perB = hook.assembleActivityBill(regB.getLong("id"), 11L, 22L, 3);
        DynamicObject task = TestData.row("soeem_evaltask", "taskstatus", "B");
        DynamicObject demEval = TestData.build("soecadm_demeval", "evaltaskstatus", "2", "evaltask", task.getPkValue());
        TestData.entry(demEval, "evalrealentry", "demevalper", perA.getPkValue());
        TestData.entry(demEval, "evalrealentry", "demevalper", perB.getPkValue());
        // save returns the new bill's id, which both person rows then take as demevalid together
        // with status "3", the state a started evaluation gives its persons.
        Object demEvalId = MemoryStore.save(demEval);
        for (DynamicObject per : List.of(perA, perB)) {
            DynamicObject stored = TestData.load("soecadm_demevalper", per.getPkValue());
            stored.set("demevalid", demEvalId);
            stored.set("activitystatus", "3");
            MemoryStore.save(stored);
        }

        // one of two persons stops: the evaluation goes on
        hook.batchTerminateTask(Collections.singletonList(regA.getLong("id")));
        assertEquals("2", TestData.load("soecadm_demevalper", perA.getPkValue()).getString("activitystatus"));
        assertEquals("2", TestData.load("soecadm_demeval", demEvalId).getString("evaltaskstatus"));
        assertEquals("B", TestData.load("soeem_evaltask", task.getPkValue()).getString("taskstatus"));

        // the last one stops: the evaluation and its task end
        hook.batchTerminateTask(Collections.singletonList(regB.getLong("id")));
        DynamicObject stopped = TestData.load("soecadm_demeval", demEvalId);
        assertEquals("4", stopped.getString("evaltaskstatus"));
        // The explanation is a fixed text written by the hook; the test passes no reason in.
        assertEquals("任免登记已终止", stopped.getString("terminationexplain"));
        assertEquals("D", TestData.load("soeem_evaltask", task.getPkValue()).getString("taskstatus"));
    }
}

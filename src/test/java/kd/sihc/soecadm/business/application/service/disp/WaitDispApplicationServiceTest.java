/*
 * Tests two wait-dispatch updates. updateDispStatusByDispBatchIds sets activitystatus only on rows
 * whose dispbatchid is in the given list. updateWaitDispatchDate copies each dispatch-batch
 * entry's actual effect date and, when present, its probation period onto the wait-dispatch row
 * the entry names.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Wait-dispatch status by batch and the effect dates and probation written from a dispatch batch.
 */
class WaitDispApplicationServiceTest {

    private final WaitDispApplicationService service = ServiceFactory.getService(WaitDispApplicationService.class);

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /**
     * Seeds a wait-dispatch row under the given batch with status "0", so any change to the status
     * is visible.
     */
    private static long waitDisp(long batchId) {
        return TestData.row("soecadm_waitdisp", "dispbatchid", batchId, "activitystatus", "0").getLong("id");
    }

    private static String status(long id) {
        // Reads the stored row afresh each time, so assertions see what the service persisted
        // rather than a cached object.
        return TestData.load("soecadm_waitdisp", id).getString("activitystatus");
    }

    @Test
    void statusIsSetForTheRowsOfTheGivenBatches() {
        long w1 = waitDisp(11L);
        long w2 = waitDisp(11L);
        long other = waitDisp(12L);

        // Only batch 11 is listed, so w1 and w2 change to "9" while the batch 12 row must keep
        // "0".
        service.updateDispStatusByDispBatchIds(List.of(11L), "9");

        assertEquals("9", status(w1));
        assertEquals("9", status(w2));
        assertEquals("0", status(other));
    }

    @Test
    void batchEntriesWriteActualDateAndProbation() {
        long w1 = waitDisp(11L);
        // w2 starts with probation 3 and no batch id; its entry below carries no probation.
        long w2 = TestData.row("soecadm_waitdisp", "probtionperiod", 3).getLong("id");
        Date d1 = DateUtils.getMinusDate(-10);
        Date d2 = DateUtils.getMinusDate(-20);
        DynamicObject batch = TestData.build("soecadm_dispbatch");
        TestData.entry(batch, "dispbatchapprem", "waitdisp", w1, "actuallyeffectdate", d1, "probtionperiod", 6);
        TestData.entry(batch, "dispbatchapprem", "waitdisp", w2, "actuallyeffectdate", d2);

        service.updateWaitDispatchDate(batch);

        DynamicObject row1 = TestData.load("soecadm_waitdisp", w1);
        DynamicObject row2 = TestData.load("soecadm_waitdisp", w2);
        assertEquals(d1, row1.getDate("actuallyeffectdate"));
        assertEquals(6, row1.getInt("probtionperiod"));
        assertEquals(d2, row2.getDate("actuallyeffectdate"));
        // The entry without a probation value leaves the stored 3 in place rather than clearing
        // it.
        assertEquals(3, row2.getInt("probtionperiod"));
        // Only the actual date is written; the planned effect date stays null.
        assertNull(row1.getDate("planeffectdate"));
    }
}

/*
 * Saves publication batches with status "0" and various start and end dates, calls
 * EnterPubTask.execute directly with the current request context and empty params, and reads back
 * each batch's pubstatus. A batch starting today moves to "1", and one whose end date was
 * yesterday moves to "2". One that neither starts today nor ended yesterday stays "0".
 */
package kd.sihc.soecadm.business.task.publication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The scheduler runs EnterPubTask; publicity sets starting today take effect, those ended yesterday end.
 */
class EnterPubTaskTest {

    @BeforeEach
    void reset() {
        // Clears the memory store before each test.
        MemoryStore.reset();
    }

    private static long pubBat(Date start, Date end) {
        DynamicObject bat = BusinessDataServiceHelper.newDynamicObject("soecadm_pubbat");
        bat.set("pubstartdate", start);
        bat.set("pubenddate", end);
        bat.set("pubstatus", "0");
        // save returns the id as an object, so it is cast to Long.
        return (Long) MemoryStore.save(bat);
    }

    private static String status(long id) {
        return MemoryStore.find("soecadm_pubbat", id).getString("pubstatus");
    }

    @Test
    void setsStatusByStartAndEndDate() {
        Date today = DateUtils.getTodayStartDate();
        long startsToday = pubBat(today, DateUtils.getMinusDate(-5));
        long endedYesterday = pubBat(DateUtils.getMinusDate(9), DateUtils.getMinusDate(1));
        // This batch starts today and ended yesterday. It ends up as "1", so the start rule wins
        // when both rules apply.
        long startsAndEndsToday = pubBat(today, DateUtils.getMinusDate(1));
        long running = pubBat(DateUtils.getMinusDate(3), DateUtils.getMinusDate(-3));

        new EnterPubTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("1", status(startsToday));
        assertEquals("2", status(endedYesterday));
        assertEquals("1", status(startsAndEndsToday));
        // Started three days ago and ends in three days, so its status is left at "0" rather than
        // moved to "1".
        assertEquals("0", status(running));
    }
}

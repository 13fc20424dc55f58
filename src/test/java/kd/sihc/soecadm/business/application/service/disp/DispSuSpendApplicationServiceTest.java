/*
 * Tests that batchSave stores one soecadm_dispsuspend row per dispatchsuspend entry, stamped with
 * the given batch id. The suspend-side entry fields are mapped to the plain field names:
 * apprempersu to appremper, suspendedcompany, suspendeddepartment, suspendedposition and
 * suspendedjob to company, department, position and job, waitdispsu to waitdisp, and appremsuid to
 * apprem. An empty collection stores nothing.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * The suspension rows of a dispatch batch are stored with their suspend-side fields mapped.
 */
class DispSuSpendApplicationServiceTest {

    private final DispSuSpendApplicationService service = ServiceFactory.getService(DispSuSpendApplicationService.class);

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void suspensionsAreStoredUnderTheBatch() {
        // The same person row is referenced by both entries.
        DynamicObject person = TestData.row("soecs_appremperson", "name", "Zhao");
        DynamicObject form = TestData.build("soecadm_dispbatch");
        // The first entry has postpattern "1" and is expected to give ismainpost "1"; its job
        // level 61 is copied unchanged.
        TestData.entry(form, "dispatchsuspend", "apprempersu", person, "appremtype", "1", "postpattern", "1",
                "suspendedcompany", 31L, "suspendeddepartment", 32L, "suspendedposition", 33L, "waitdispsu", 41L,
                "appremsuid", 51L, "joblevel", 61L);
        // The second entry carries a suspended job instead of company, department and position
        // fields, so it checks the job mapping alone.
        TestData.entry(form, "dispatchsuspend", "apprempersu", person, "appremtype", "0", "postpattern", "2",
                "suspendedjob", 34L, "waitdispsu", 42L, "appremsuid", 52L);

        service.batchSave(form.getDynamicObjectCollection("dispatchsuspend"), 900L);

        List<DynamicObject> rows = MemoryStore.rows("soecadm_dispsuspend");
        // Rows are sorted by waitdisp (41 before 42) so the assertions do not depend on the order
        // the store returns.
        rows.sort(Comparator.comparing(r -> r.getLong("waitdisp")));
        assertEquals(2, rows.size());
        DynamicObject first = rows.get(0);
        assertEquals(person.getLong("id"), first.getLong("appremper.id"));
        assertEquals("1", first.getString("ismainpost"));
        assertEquals(31L, first.getLong("company"));
        assertEquals(32L, first.getLong("department"));
        assertEquals(33L, first.getLong("position"));
        assertEquals(51L, first.getLong("apprem"));
        assertEquals(61L, first.getLong("joblevel"));
        assertEquals(34L, rows.get(1).getLong("job"));
        assertTrue(rows.stream().allMatch(r -> r.getLong("dispbatchid") == 900L));

        // An empty entry collection under a different batch id 901 leaves the count at 2, so no
        // row is written for it.
        service.batchSave(TestData.build("soecadm_dispbatch").getDynamicObjectCollection("dispatchsuspend"), 901L);
        assertEquals(2, MemoryStore.rows("soecadm_dispsuspend").size());
    }
}

/*
 * Tests the two write-back paths of the dispatch main-info view. Seeding builds one registration
 * with two apprem rows and a wait-dispatch row for each, plus one main-info row per pair carrying
 * company, admin org, position, postpattern "1", ismainpost "1" and job level 91.
 * updateWaitDispAndAppremByAppremEntity must copy those fields onto both the wait-dispatch and
 * apprem rows and write one soebs_appedirecord row. updateAppremWhenSubmitByAppremEntity touches
 * only the apprem rows. Seeding runs before each test, so each test starts from the same stored
 * state.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * The dispatch main-info view writes its edited positions back onto wait-dispatch and appointment rows.
 */
class DispMainInfoViewApplicationServiceTest {

    private final DispMainInfoViewApplicationService service =
            ServiceFactory.getService(DispMainInfoViewApplicationService.class);

    /**
     * Ids and referenced objects are kept in fields because seed creates them anew before each
     * test and both tests read them back.
     */
    private long reg;
    private long w1;
    private long w2;
    private long a1;
    private long a2;
    private DynamicObject company;
    private DynamicObject org;
    private DynamicObject position;

    @BeforeEach
    void seed() {
        TestData.reset();
        // The group is saved with a fixed id 1010 through MemoryStore.save and then embedded whole
        // as the appoint type's group.
        DynamicObject group = TestData.build("soecadm_appointtypegroup", "id", 1010L, "name", "Appoint");
        MemoryStore.save(group);
        // The appoint type is stored on w1 only.
        DynamicObject appointType = TestData.row("soecadm_appointtype", "name", "Promote", "group", group);
        company = TestData.row("bos_org", "name", "Group Co");
        org = TestData.row("bos_adminorg", "name", "Finance Dept");
        position = TestData.row("hbpm_positionhr", "name", "Manager");
        // The registration id is shared by every apprem, wait-dispatch, record and main-info row
        // seeded below.
        reg = TestData.row("soecadm_appremreg", "billno", "REG-1").getLong("id");
        a1 = TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", "1").getLong("id");
        a2 = TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", "0").getLong("id");
        // Both wait-dispatch rows start with postpattern "2", so reading "1" afterwards shows that
        // the main-info value was written over it.
        w1 = TestData.row("soecadm_waitdisp", "appremregid", reg, "appremid", a1, "appointtype", appointType,
                "postpattern", "2").getLong("id");
        w2 = TestData.row("soecadm_waitdisp", "appremregid", reg, "appremid", a2, "postpattern", "2").getLong("id");
        TestData.row("soecadm_appremrec", "appremregid", reg);
        // Each pair holds a wait-dispatch id and its apprem id, so every main-info row points at a
        // matching wait-dispatch and apprem row.
        for (long[] pair : new long[][]{{w1, a1}, {w2, a2}}) {
            TestData.row("soecadm_dispmaininfo", "waitdisp", pair[0], "appremid", pair[1], "appremregid", reg,
                    "company", company, "adminorg", org, "postpattern", "1", "position", position,
                    "ismainpost", "1", "joblevel", 91L);
        }
    }

    @Test
    void editedPositionsGoToWaitDispatchAndAppointments() {
        // The query is given the two wait-dispatch ids and must return one main-info row per id.
        List<DynamicObject> rows = Arrays.asList(service.queryDispMainInfo4Template(List.of(w1, w2)));
        assertEquals(2, rows.size());
        // The rows are taken straight from the store rather than from the query result, so the
        // update works on the persisted copies.
        DynamicObject[] stored = MemoryStore.rows("soecadm_dispmaininfo").toArray(new DynamicObject[0]);

        service.updateWaitDispAndAppremByAppremEntity(Arrays.asList(stored));

        DynamicObject wait1 = TestData.load("soecadm_waitdisp", w1);
        assertEquals("1", wait1.getString("postpattern"));
        assertEquals(position.getLong("id"), wait1.getLong("position.id"));
        assertEquals(org.getLong("id"), wait1.getLong("adminorg.id"));
        assertEquals(91L, wait1.getLong("joblevel"));
        // The name is the plain concatenation of company, org and position names with no
        // separator.
        assertEquals("Group CoFinance DeptManager", wait1.getString("apositionname"));
        DynamicObject wait2 = TestData.load("soecadm_waitdisp", w2);
        assertEquals(position.getLong("id"), wait2.getLong("position.id"));
        // w2 gets the position but no composed name; the seeded differences between the pairs are
        // w1's appoint type and the apprem types "1" and "0".
        assertNull(wait2.get("apositionname"));
        DynamicObject apprem1 = TestData.load("soecadm_apprem", a1);
        assertEquals(org.getLong("id"), apprem1.getLong("department.id"));
        assertEquals(company.getLong("id"), apprem1.getLong("company.id"));
        // Two main-info rows produce exactly one appedirecord row.
        assertEquals(1, MemoryStore.rows("soebs_appedirecord").size());
    }

    @Test
    void submitCopiesPositionsOntoAppointmentsOnly() {
        DynamicObject row = MemoryStore.rows("soecadm_dispmaininfo").get(0);
        // Emptying postpattern on the in-memory row checks that the submit path copies an empty
        // value onto the apprem row too.
        row.set("postpattern", "");

        service.updateAppremWhenSubmitByAppremEntity(List.of(row));
        // An empty list must be accepted without error and without changing any row.
        service.updateAppremWhenSubmitByAppremEntity(List.of());

        DynamicObject apprem = TestData.load("soecadm_apprem", row.getLong("appremid"));
        assertEquals(org.getLong("id"), apprem.getLong("department.id"));
        assertEquals("", apprem.getString("postpattern"));
        // The apprem position stays unset although the main-info row has one, and the
        // wait-dispatch row keeps its seeded "2", so submit writes neither.
        assertNull(apprem.get("position"));
        assertEquals("2", TestData.load("soecadm_waitdisp", row.getLong("waitdisp")).getString("postpattern"));
    }
}

/*
 * Drives MotionPreExternalService.createNewMotionPreDynamicObject with plain request maps, the way
 * another module calls it. Each test checks the returned map's "success" and "msg" entries and the
 * rows left in MemoryStore. Seed adds user 1, admin org Dept under company Co, positions Head and
 * Deputy in Dept, and two employees with businessstatus "1". The first test builds position cards
 * with person sub-rows plus a job card. The second uses an admin org that has no company. The last
 * checks refusals and that no motion row is written.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * Another module creates a motion pre through MotionPreExternalService.
 */
class MotionPreExternalServiceTest {

    private final MotionPreExternalService service = ServiceFactory.getService(MotionPreExternalService.class);

    private DynamicObject org;
    private DynamicObject position1;
    private DynamicObject position2;
    private DynamicObject employee1;
    private DynamicObject employee2;

    @BeforeEach
    void seed() {
        TestData.reset();
        // User id 1 is the value the saved motion is expected to carry as creator.id.
        TestData.row("bos_user", "id", 1L, "name", "Administrator");
        DynamicObject company = TestData.row("haos_adminorghr", "name", "Co");
        org = TestData.row("haos_adminorghr", "name", "Dept", "company", company);
        position1 = TestData.row("hbpm_positionhr", "name", "Head", "adminorg", org);
        position2 = TestData.row("hbpm_positionhr", "name", "Deputy", "adminorg", org);
        employee1 = employee("Ma");
        employee2 = employee("Niu");
    }

    /**
     * Creates a person and an employee of that person; both employees carry businessstatus "1".
     */
    private DynamicObject employee(String name) {
        DynamicObject person = TestData.row("hrpi_person", "name", name);
        return TestData.row("hrpi_employee", "person", person, "businessstatus", "1");
    }

    @Test
    void createsMotionPreWithPositionAndPersonRows() {
        Map<String, Object> request = new HashMap<>();
        request.put("org", org.getLong("id"));
        request.put("motiontype", "1");
        request.put("motionmethod", "1");
        // LinkedHashMap keeps insertion order, so Head's card lands at index 0 and Deputy's at
        // index 1; the job card follows at index 2.
        Map<Long, List<Long>> positions = new LinkedHashMap<>();
        positions.put(position1.getLong("id"), List.of(employee1.getLong("id"), employee2.getLong("id")));
        // A position with an empty employee list still gets its own card, which is why three cards
        // are expected.
        positions.put(position2.getLong("id"), List.of());
        request.put("positionmap", positions);
        // a job card takes its admin org from the adminorg map (job id to admin org id), and that org's company
        long job = TestData.row("hbjm_jobhr", "name", "Secretary").getLong("id");
        request.put("jobmap", Map.of(job, List.of()));
        request.put("adminorg", Map.of(job, org.getLong("id")));

        Map<String, Object> result = service.createNewMotionPreDynamicObject(request);

        // The service's msg is used as the failure text, so a refusal shows its reason.
        assertEquals(true, result.get("success"), String.valueOf(result.get("msg")));
        List<DynamicObject> saved = MemoryStore.rows("soecadm_motionpre");
        assertEquals(1, saved.size());
        DynamicObject motion = saved.get(0);
        // A newly created motion is expected in bill status "A".
        assertEquals("A", motion.getString("billstatus"));
        assertEquals(org.getLong("id"), motion.getLong("org"));
        assertEquals("1", motion.getString("motiontype"));
        assertEquals(1L, motion.getLong("creator.id"));
        DynamicObjectCollection cards = motion.getDynamicObjectCollection("soecadm_motionpjcard");
        // Three cards: Head and Deputy from positionmap plus Secretary from jobmap.
        assertEquals(3, cards.size());
        assertEquals("Secretary", cards.get(2).getString("meetpjcardname"));
        assertEquals(org.getLong("id"), cards.get(2).getLong("adminorg"));
        // The job card's company is Dept's company, reached through the adminorg map entry for the
        // job.
        assertEquals(org.getLong("company.id"), cards.get(2).getLong("company"));
        assertEquals("Head", cards.get(0).getString("meetpjcardname"));
        assertEquals(org.getLong("id"), cards.get(0).getLong("adminorg"));
        assertEquals("1", cards.get(0).getString("motiontypemode"));
        // Two mpsubentry rows, one for each employee listed under Head.
        assertEquals(2, cards.get(0).getDynamicObjectCollection("mpsubentry").size());
        // The same two persons are also expected under the first row of soecadm_motmeetpjcard.
        assertEquals(2, motion.getDynamicObjectCollection("soecadm_motmeetpjcard").get(0)
                .getDynamicObjectCollection("mmeetpsubentry").size());
        // each employee became an appointee
        assertEquals(2, MemoryStore.rows("soecs_appremperson").size());
    }

    @Test
    void adminOrgWithoutCompanyStillSaves() {
        Map<String, Object> request = new HashMap<>();
        request.put("org", org.getLong("id"));
        request.put("motiontype", "1");
        request.put("motionmethod", "1");
        long job = TestData.row("hbjm_jobhr", "name", "Secretary").getLong("id");
        request.put("jobmap", Map.of(job, List.of()));
        // Branch is created without a company, so the job card has no company to take, yet the
        // save must still succeed.
        request.put("adminorg", Map.of(job, TestData.row("haos_adminorghr", "name", "Branch").getLong("id")));

        Map<String, Object> result = service.createNewMotionPreDynamicObject(request);

        assertEquals(true, result.get("success"), String.valueOf(result.get("msg")));
        assertEquals(1, MemoryStore.rows("soecadm_motionpre").size());
    }

    @Test
    void refusesMissingOrWrongFields() {
        // An empty request is refused outright.
        assertFalse((Boolean) service.createNewMotionPreDynamicObject(new HashMap<>()).get("success"));
        Map<String, Object> noType = new HashMap<>();
        noType.put("org", org.getLong("id"));
        noType.put("motionmethod", "1");
        // Without motiontype the message contains "must input".
        assertTrue(String.valueOf(service.createNewMotionPreDynamicObject(noType).get("msg")).contains("must input"));
        // Each bad request copies noType and changes one or two keys, so only one rule is broken
        // per case.
        Map<String, Object> badType = new HashMap<>(noType);
        // "5" is not an accepted motion type; the message names the motiontype field.
        badType.put("motiontype", "5");
        assertTrue(String.valueOf(service.createNewMotionPreDynamicObject(badType).get("msg")).contains("motiontype"));
        Map<String, Object> twoCategories = new HashMap<>(noType);
        twoCategories.put("motiontype", "1");
        twoCategories.put("motionmethod", "0");
        // With motionmethod "0", a cadre category map holding two keys is refused with "more than
        // 1".
        twoCategories.put("cadrecategorymap", Map.of(1L, List.of(), 2L, List.of()));
        assertTrue(String.valueOf(service.createNewMotionPreDynamicObject(twoCategories).get("msg")).contains("more than 1"));
        // None of the refused requests left a motion row behind.
        assertTrue(MemoryStore.rows("soecadm_motionpre").isEmpty());
    }
}

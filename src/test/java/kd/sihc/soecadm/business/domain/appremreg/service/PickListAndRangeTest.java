/*
 * Checks pick lists of job levels and grades, the admin-org permission range and the company pick
 * list. Seed creates levels L0–L3 and grades G0–G2, each with seq equal to its array index, under
 * one scheme each. JobSelectDomainService handlers receive a BeforeF7SelectEvent on a batch
 * appointment bill view and add custom filters to it; shown() then runs those filters against
 * MemoryStore to get the names the pick list would offer. Bounds come from the position's low/high
 * fields, or from its job when the position has none. The last test covers the
 * AuthorityDomainService range and BatchF7SelectValidatorService's company list.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * Pick lists of job levels and grades, the admin-org permission range and the company pick list.
 */
class PickListAndRangeTest {

    private DynamicObject[] levels;
    private DynamicObject[] grades;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject levelScheme = TestData.row("hbjm_joblevelscm", "name", "Levels");
        DynamicObject gradeScheme = TestData.row("hbjm_jobgradescm", "name", "Grades");
        levels = new DynamicObject[4];
        grades = new DynamicObject[3];
        // seq = i gives the bounds a numeric order: bounds levels[1] to levels[3] select seq 1
        // through 3 inclusive.
        for (int i = 0; i < levels.length; i++) {
            levels[i] = TestData.row("hbjm_joblevelhr", "name", "L" + i, "seq", i, "joblevelscm", levelScheme);
        }
        for (int i = 0; i < grades.length; i++) {
            grades[i] = TestData.row("hbjm_jobgradehr", "name", "G" + i, "seq", i, "jobgradescm", gradeScheme);
        }
    }

    /**
     * Runs only the filters the handler added and returns the row names as a Set, so the asserts
     * ignore row order.
     */
    private static Set<String> shown(String entity, BeforeF7SelectEvent event) {
        return MemoryStore.select(entity, event.getCustomQFilters().toArray(new QFilter[0]), null, 0).stream()
                .map(r -> r.getString("name")).collect(Collectors.toSet());
    }

    /**
     * Wraps an unsaved soecadm_batchapprem bill (postpattern "1", given position and job) in a
     * BillView for the handlers to read; every call here passes a null job.
     */
    private static BillView batchForm(DynamicObject position, DynamicObject job) {
        DynamicObject bill = TestData.build("soecadm_batchapprem", "apostpattern", "1", "position", position, "job", job);
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_batchapprem");
        return new BillView(param, bill);
    }

    @Test
    void levelAndGradePickListsFollowThePostBounds() {
        // Level bounds L1..L3; both grade bounds are G2, so the grade range holds a single value.
        DynamicObject position = TestData.row("hbpm_positionhr", "name", "Head",
                "lowjoblevel", levels[1], "highjoblevel", levels[3], "lowjobgrade", grades[2], "highjobgrade", grades[2]);
        BillView view = batchForm(position, null);

        BeforeF7SelectEvent levelEvent = new BeforeF7SelectEvent(view, 0);
        JobSelectDomainService.handleJobLevelF7SelectEvt(view, levelEvent);
        // Inclusive range: seq 1, 2 and 3, giving L1, L2 and L3.
        assertEquals(Set.of("L1", "L2", "L3"), shown("hbjm_joblevelhr", levelEvent));

        BeforeF7SelectEvent gradeEvent = new BeforeF7SelectEvent(view, 0);
        JobSelectDomainService.handleJobGradeF7SelectEvt(view, gradeEvent);
        // Equal low and high bounds give exactly one grade.
        assertEquals(Set.of("G2"), shown("hbjm_jobgradehr", gradeEvent));

        // a position without bounds takes them from its job
        DynamicObject job = TestData.row("hbjm_jobhr", "name", "Engineer", "lowjoblevel", levels[0], "highjoblevel", levels[1]);
        // This position has no bounds of its own, only a job whose bounds are L0..L1.
        DynamicObject bare = TestData.row("hbpm_positionhr", "name", "Bare", "job", job);
        BillView bareView = batchForm(bare, null);
        BeforeF7SelectEvent bareEvent = new BeforeF7SelectEvent(bareView, 0);
        JobSelectDomainService.handleJobLevelF7SelectEvt(bareView, bareEvent);
        assertEquals(Set.of("L0", "L1"), shown("hbjm_joblevelhr", bareEvent));

        // Type "1" with no job gives an empty range. Type "2" with the job gives the level ids in
        // seq order, and since a List is compared, that order matters.
        assertTrue(JobSelectDomainService.getJobLevelF7Range("1", null).isEmpty());
        assertEquals(List.of(levels[0].getLong("id"), levels[1].getLong("id")),
                JobSelectDomainService.getJobLevelF7Range("2", job));
    }

    @Test
    void gradePickListTakesJobGradesWhenThePositionHasLevelsOnly() {
        // levels but no grades on the position: the grade bounds come from its job
        DynamicObject job = TestData.row("hbjm_jobhr", "name", "Engineer", "lowjobgrade", grades[0], "highjobgrade", grades[1]);
        // Level bounds are set on the position but grade bounds only on its job.
        DynamicObject position = TestData.row("hbpm_positionhr", "name", "Lead", "job", job,
                "lowjoblevel", levels[1], "highjoblevel", levels[2]);
        BillView view = batchForm(position, null);
        BeforeF7SelectEvent gradeEvent = new BeforeF7SelectEvent(view, 0);
        JobSelectDomainService.handleJobGradeF7SelectEvt(view, gradeEvent);
        // The grade range falls back to the job's G0..G1 even though the position supplies the
        // level bounds.
        assertEquals(Set.of("G0", "G1"), shown("hbjm_jobgradehr", gradeEvent));
    }

    @Test
    void permissionRangeAndCompanyPickList() {
        // The two standard types get fixed ids 1010 and 1030; the company pick list is expected to
        // keep only the org whose type points at the 1010 row.
        DynamicObject companyType = TestData.row("haos_adminorgtypestd", "id", 1010L, "name", "Company");
        DynamicObject deptType = TestData.row("haos_adminorgtypestd", "id", 1030L, "name", "Department");
        DynamicObject companyOrgType = TestData.row("haos_adminorgtype", "adminorgtypestd", companyType);
        DynamicObject deptOrgType = TestData.row("haos_adminorgtype", "adminorgtypestd", deptType);
        DynamicObject company = TestData.row("haos_adminorghr", "name", "Co", "orgtype", companyOrgType);
        DynamicObject dept = TestData.row("haos_adminorghr", "name", "Dept", "orgtype", deptOrgType);

        // The filter is built on field "id"; both orgs pass it, so the range covers every admin
        // org in the store.
        QFilter range = AuthorityDomainService.getAdminOrgFilter("id");
        assertEquals(2, MemoryStore.select("haos_adminorghr", new QFilter[]{range}, null, 0).size());

        // Only Co comes back; Dept, typed as a department, is left out.
        DynamicObject[] companies = BatchF7SelectValidatorService.getCompanyValidator();
        assertEquals(1, companies.length);
        assertEquals(company.getLong("id"), companies[0].getLong("id"));
        assertTrue(dept.getLong("id") != companies[0].getLong("id"));

        // every org granted: the org-design pick list is not narrowed
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, 0);
        AuthorityDomainService.setOrgDesignRange(event);
        // With every org granted, no filter is added and no use-org ids are set on the list
        // parameter.
        assertTrue(event.getCustomQFilters().isEmpty());
        assertNull(((ListShowParameter) event.getFormShowParameter()).getUseOrgIds());
    }
}

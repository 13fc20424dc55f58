/*
 * Checks the position-name texts built for appointment/removal registrations and the editor
 * persons built from the same registrations. Seed builds two registrations. The internal one
 * (persource "0") has a full-time Clerk and a part-time Deputy as current posts, plus three items:
 * an appointment to Head and removals from Clerk and Deputy. The external one (persource "1") has
 * one appointment to Deputy and no current posts. The first test reads generatePositionName's
 * per-registration map and the all-posts text. The second checks the order and resume text of the
 * editor's Person list.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Position-name texts of registrations and the editor persons built from them.
 */
class AppRemRegPositionNameTest {

    /**
     * Built once per test instance; seed() still resets the store before every test, so no data
     * leaks between tests.
     */
    private final AppRemRegService service = ServiceFactory.getService(AppRemRegService.class);

    private DynamicObject fullTime;
    private DynamicObject partTime;
    private DynamicObject company;
    private DynamicObject org;
    /**
     * Registration ids: inner is the employee-sourced bill with current posts, outer the bill
     * sourced from an appremperson row.
     */
    private long inner;
    private long outer;
    /**
     * Id of the Head appointment item; the waitdisp row below points at it so Head shows up in the
     * resume text.
     */
    private long appItem;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject fullCategory = TestData.row("hbss_postcategory", "id", 1010L, "name", "Full");
        DynamicObject partCategory = TestData.row("hbss_postcategory", "id", 1020L, "name", "Part");
        fullTime = TestData.row("hbss_postype", "name", "FT", "postcategory", fullCategory);
        partTime = TestData.row("hbss_postype", "name", "PT", "postcategory", partCategory);
        company = TestData.row("haos_adminorghr", "name", "ACo");
        org = TestData.row("haos_adminorghr", "name", "Finance");
        DynamicObject head = TestData.row("hbpm_positionhr", "name", "Head");
        DynamicObject clerk = TestData.row("hbpm_positionhr", "name", "Clerk");
        DynamicObject deputy = TestData.row("hbpm_positionhr", "name", "Deputy");
        DynamicObject reason = TestData.row("hbss_apptreasongroup", "name", "Need");
        DynamicObject person = TestData.row("hrpi_person", "name", "Qian");
        DynamicObject employee = TestData.row("hrpi_employee", "person", person);

        // Each ientryentity row is one current post; both rows share company, org and postpattern
        // "1", so only the post type separates full-time (FT) from part-time (PT).
        DynamicObject reg = TestData.build("soecadm_appremreg", "billno", "N-1", "persource", "0", "employee", employee);
        TestData.entry(reg, "ientryentity", "icompany", company, "iorg", org, "iposition", clerk,
                "ipostpattern", "1", "ipostype", fullTime);
        TestData.entry(reg, "ientryentity", "icompany", company, "iorg", org, "iposition", deputy,
                "ipostpattern", "1", "ipostype", partTime);
        TestData.entry(reg, "aentryentity", "aapptreasongroup", reason);
        // MemoryStore.save returns the generated id, which the item rows use as their appremregid.
        inner = (Long) MemoryStore.save(reg);
        // Type "1" marks an appointment and "2" a removal, as the asserts show: Head ends up in
        // apositionname, Clerk in rpositionname.
        appItem = item(inner, "1", head, fullTime);
        item(inner, "2", clerk, fullTime);
        item(inner, "2", deputy, partTime);
        // The dispatch for the Head appointment took effect 30 days ago, which is what puts Head
        // into the resume text.
        TestData.row("soecadm_waitdisp", "appremid", appItem, "actuallyeffectdate", DateUtils.getMinusDate(30));

        DynamicObject outsider = TestData.row("soecs_appremperson", "name", "Outsider");
        // Saved with no ientryentity rows, so this registration has no current post at all.
        outer = TestData.row("soecadm_appremreg", "billno", "N-2", "persource", "1", "appremper", outsider).getLong("id");
        item(outer, "1", deputy, fullTime);
    }

    /**
     * Every item gets company ACo and department Finance, so each expected text is company +
     * department + position with no separator, e.g. "ACo" + "Finance" + "Clerk" =
     * "ACoFinanceClerk".
     */
    private long item(long reg, String type, DynamicObject position, DynamicObject postype) {
        return TestData.row("soecadm_apprem", "appremregid", reg, "appremtype", type, "company", company,
                "department", org, "position", position, "postpattern", "1", "postype", postype,
                "appremmethod", "1").getLong("id");
    }

    @Test
    void namesOfCurrentAppointedAndRemovedPosts() {
        // One call covers both registrations; the result is keyed by registration id and then by
        // field name.
        Map<Long, Map<String, String>> names = service.generatePositionName(List.of(inner, outer));

        Map<String, String> first = names.get(inner);
        // Only the full-time current post counts here: Deputy is part-time and stays out of
        // cpositionname.
        assertEquals("ACoFinanceClerk", first.get("cpositionname"));
        assertEquals("ACoFinanceHead", first.get("apositionname"));
        // part-time removal is left out
        assertEquals("ACoFinanceClerk", first.get("rpositionname"));
        // The actual text is passed as the failure message so a mismatch shows what was built.
        assertTrue(first.get("resumepositionname").contains("Head"), first.get("resumepositionname"));
        assertEquals("ACoFinanceDeputy", names.get(outer).get("apositionname"));
        // A registration without current posts yields an empty string, not null.
        assertEquals("", names.get(outer).get("cpositionname"));

        // all posts: the part-time current post joins the text
        String all = service.getCurrentPositionName(inner, true);
        // With the flag set to true, the part-time post is included. The company/org prefix
        // appears once, and the two posts are joined by the separator "、". The assert does not fix
        // the order of Clerk and Deputy.
        assertTrue(all.startsWith("ACoFinance") && all.contains("Clerk") && all.contains("Deputy") && all.contains("、"));
    }

    @Test
    void editorPersonsInternalFirstWithResume() {
        AppRemGenAppointEditorService editor = ServiceFactory.getService(AppRemGenAppointEditorService.class);
        // Ids are passed outer first on purpose, to show the result does not follow the input
        // order.
        List<Person> persons = editor.genPersonList(List.of(outer, inner));

        // The internal registration comes first although it was requested second.
        assertEquals(List.of(inner, outer), persons.stream().map(Person::getBillId).collect(Collectors.toList()));
        assertTrue(persons.get(0).getJianLi().contains("Head"));
        // Passes whether the external person's resume is null or just lacks Head, since only the
        // internal person has a dispatched appointment.
        assertFalse(persons.get(1).getJianLi() != null && persons.get(1).getJianLi().contains("Head"));
    }
}

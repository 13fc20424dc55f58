/*
 * Tests AppRemRegOperateService.invokeSave and invokeSubmit on registration bills against the
 * in-memory store. seed() creates one serving employee (person Wang) with a depemp and a primary
 * current post at position1 in org under company, post type 1010, plus an enabled activity scheme.
 * bill() builds an appointment-only bill with two non-main appointment rows, position2 first and
 * then position1. Save fills derived fields such as affairs type, position names, authority org
 * and current-post rows. Submit sets status "B" and creates items, activity instances, affairs
 * bills and change notices; when a check fails, the status stays "A" and any generated items and
 * affairs are removed.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Save and submit of a registration bill through AppRemRegOperateService.
 */
class AppRemRegOperateServiceTest {

    /**
     * Fetched once per test instance; JUnit Jupiter creates a new instance for each test by
     * default.
     */
    private final AppRemRegOperateService service = ServiceFactory.getService(AppRemRegOperateService.class);

    private DynamicObject employee;
    private DynamicObject depemp;
    private DynamicObject org;
    private DynamicObject company;
    private DynamicObject position1;
    private DynamicObject position2;

    @BeforeEach
    void seed() {
        TestData.reset();
        TestData.row("hbss_postype", "id", 1010L, "name", "Full time");
        TestData.row("soecadm_appremaffirsconf", "id", 1010L, "radiogroup", "1");
        DynamicObject activity = TestData.row("hrcs_activity", "name", "Motion", "bizobj", "soecadm_motion");
        DynamicObject scheme = TestData.build("hrcs_activityscheme", "bizobj", "soecadm_apprem", "enable", "1");
        TestData.entry(scheme, "actschemeentry", "activity", activity.getLong("id"), "seq", 1);
        MemoryStore.save(scheme);
        DynamicObject person = TestData.row("hrpi_person", "name", "Wang", "number", "P001");
        employee = TestData.row("hrpi_employee", "person", person, "businessstatus", "1", "empnumber", "E001");
        depemp = TestData.row("hrpi_depemp", "employee", employee);
        company = TestData.row("haos_adminorghr", "name", "Company");
        org = TestData.row("haos_adminorghr", "name", "Dept", "parentorg", company);
        position1 = TestData.row("hbpm_positionhr", "name", "Head");
        position2 = TestData.row("hbpm_positionhr", "name", "Deputy");
        // The employee's only post relation: primary, at position1 and post type 1010. Save copies
        // it into ientryentity, and the removal tests point their rows at it.
        TestData.row("hrpi_empposorgrel", "employee", employee, "person", person, "company", company,
                "adminorg", org, "position", position1, "apositiontype", "1", "postype", 1010L, "isprimary", "1",
                "depemp", depemp, "startdate", DateUtils.getMinusDate(100));
    }

    /** An appointment-only bill ("1") of the employee with two appointment rows. */
    private DynamicObject bill(String billNo) {
        // Appointment rows are added in order, position2 ("Deputy") first, and neither is marked
        // as main post.
        DynamicObject reg = TestData.build("soecadm_appremreg", "billno", billNo, "appremtype", "1",
                "appremmethod", "1", "persource", "0", "employee", employee, "org", org, "apostpattern", "1",
                "appremstatus", "A", "billstatus", "A");
        TestData.entry(reg, "aentryentity", "acompany", company, "aorg", org, "aposition", position2,
                "apostype", 1010L, "isamainpost", "0");
        TestData.entry(reg, "aentryentity", "acompany", company, "aorg", org, "aposition", position1,
                "apostype", 1010L, "isamainpost", "0");
        return reg;
    }

    private static String messages(OperationResult result) {
        // Joins all error messages with "|", so an assertion can search them with contains and
        // show them when it fails.
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("|"));
    }

    /**
     * Finds the items generated for one registration by their appremregid.
     */
    private static List<DynamicObject> itemsOf(long regId) {
        return MemoryStore.rows("soecadm_apprem").stream()
                .filter(r -> r.getLong("appremregid") == regId).collect(Collectors.toList());
    }

    @Test
    void saveStoresBillWithDerivedFields() {
        DynamicObject reg = bill("REG-1");
        OperationResult result = service.invokeSave(reg);

        assertTrue(result.isSuccess(), messages(result));
        DynamicObject stored = TestData.load("soecadm_appremreg", reg.getLong("id"));
        assertEquals("A", stored.getString("appremstatus"));
        // An appointment-only bill is given affairs type "1".
        assertEquals("1", stored.getString("affairstype"));
        assertTrue(stored.getString("apositionname").contains("Deputy"));
        // The first authority row takes the bill's header org.
        assertEquals(org.getLong("id"), stored.getDynamicObjectCollection("authorityentry").get(0).getLong("authorg"));
        // the current post of the employee fills the current-post rows, the person and the depemp
        assertEquals(1, stored.getDynamicObjectCollection("ientryentity").size());
        // The current-post row comes from the seeded primary relation at position1.
        assertEquals(position1.getLong("id"), stored.getDynamicObjectCollection("ientryentity").get(0).getLong("iposition"));
        assertEquals(employee.getLong("person.id"), stored.getLong("hrperson"));
        assertEquals(depemp.getLong("id"), stored.getLong("depemp"));
    }

    @Test
    void saveRefusesDepartedEmployeeAndMakesFirstAppointmentMainOnMainRemoval() {
        // A second employee row for the same person with businessstatus "0"; save refuses it with
        // a message containing "离职" and stores no bill.
        DynamicObject left = TestData.row("hrpi_employee", "person", employee.get("person"), "businessstatus", "0");
        DynamicObject reg = bill("REG-2");
        reg.set("employee", left);
        OperationResult result = service.invokeSave(reg);
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("离职"));
        assertTrue(MemoryStore.rows("soecadm_appremreg").isEmpty());

        // method "0" on a combined bill that removes the main post: the first appointment row becomes the main post
        DynamicObject combined = bill("REG-3");
        combined.set("appremtype", "0");
        combined.set("appremmethod", "0");
        // The post type is cleared on the first row, and save fills it back as 1010 while making
        // that row the main post.
        combined.getDynamicObjectCollection("aentryentity").get(0).set("apostype", null);
        TestData.entry(combined, "rentryentity", "rcompany", company, "rorg", org, "rposition", position1,
                "isrmainpost", "1", "isremjob", "1");
        assertTrue(service.invokeSave(combined).isSuccess());
        DynamicObject first = TestData.load("soecadm_appremreg", combined.getLong("id"))
                .getDynamicObjectCollection("aentryentity").get(0);
        assertEquals("1", first.getString("isamainpost"));
        assertEquals(1010L, first.getLong("apostype"));
    }

    @Test
    void submitBuildsItemsActivitiesAffairsAndNotice() {
        DynamicObject reg = bill("REG-4");
        OperationResult result = service.invokeSubmit(reg);

        assertTrue(result.isSuccess(), messages(result));
        long regId = reg.getLong("id");
        DynamicObject stored = TestData.load("soecadm_appremreg", regId);
        assertEquals("B", stored.getString("appremstatus"));
        assertEquals("B", stored.getString("billstatus"));
        // the current post stays, both appointments are added
        assertEquals(3, stored.getDynamicObjectCollection("centryentity").size());
        List<DynamicObject> items = itemsOf(regId);
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).getString("appremtype"));
        for (DynamicObject item : items) {
            // Each item must have an activity group instance whose bizbillid is that item's id.
            assertTrue(MemoryStore.rows("hrcs_activitygroupins").stream()
                    .anyMatch(g -> g.getLong("bizbillid") == item.getLong("id")));
        }
        List<DynamicObject> affairs = MemoryStore.rows("soecadm_appremaffairs");
        assertEquals(2, affairs.size());
        // One affairs bill per item, each linked back by appointid.
        assertEquals(items.stream().map(i -> i.getLong("id")).collect(Collectors.toSet()),
                affairs.stream().map(a -> a.getLong("appointid")).collect(Collectors.toSet()));
        // the change notice was logged for each affairs bill
        assertEquals(2, MemoryStore.rows("soecadm_peraffairsinfo").size());
    }

    @Test
    void savedDraftOfCombinedBillSubmittedLater() {
        DynamicObject reg = bill("REG-10");
        reg.set("appremtype", "0");
        // This removal row drops the main post (isrmainpost "1", isremjob "1") and carries an
        // appoint type.
        TestData.entry(reg, "rentryentity", "rcompany", company, "rorg", org, "rposition", position1,
                "isrmainpost", "1", "isremjob", "1", "rappointtype", TestData.row("hbss_appointtype", "name", "T"),
                "rempposorgrelid", 1L);
        // a post that is kept ("isremjob" 0) gives no removal item
        TestData.entry(reg, "rentryentity", "rcompany", company, "rorg", org, "rposition", position2,
                "isrmainpost", "0", "isremjob", "0");
        // The main post is being removed, so the first appointment row is made the main post.
        reg.getDynamicObjectCollection("aentryentity").get(0).set("isamainpost", "1");
        TestData.row("hrpi_empcadre", "employee", employee, "enddate", DateUtils.getMinusDate(-300));
        DynamicObject rel = MemoryStore.rows("hrpi_empposorgrel").get(0);
        TestData.row("hrpi_appointremoverel", "empposrel", rel, "iscurrentversion", "1", "businessstatus", "1");
        // Points the removal row at the seeded relation, for which a current-version
        // appoint-remove record was just added.
        reg.getDynamicObjectCollection("rentryentity").get(0).set("rempposorgrelid", rel.getLong("id"));
        assertTrue(service.invokeSave(reg).isSuccess());
        DynamicObject draft = TestData.load("soecadm_appremreg", reg.getLong("id"));
        // The loaded draft is saved a second time; the following assertion shows that the
        // current-post rows are replaced, not added again.
        assertTrue(service.invokeSave(draft).isSuccess());
        DynamicObject again = TestData.load("soecadm_appremreg", reg.getLong("id"));
        // the current posts are read afresh on each save, not added again
        assertEquals(1, again.getDynamicObjectCollection("ientryentity").size());
        OperationResult result = service.invokeSubmit(again);
        assertTrue(result.isSuccess(), messages(result));
        DynamicObject submitted = TestData.load("soecadm_appremreg", reg.getLong("id"));
        assertEquals(1, submitted.getDynamicObjectCollection("ientryentity").size());
        // combined bill: the removed main post leaves, the kept post stays, both appointments come in
        assertEquals(3, submitted.getDynamicObjectCollection("centryentity").size());
        List<DynamicObject> items = itemsOf(reg.getLong("id"));
        // Three items: one removal (appremtype "2") for position1 and the two appointments; the
        // kept position2 row gives none.
        assertEquals(3, items.size());
        List<DynamicObject> removals = items.stream().filter(i -> "2".equals(i.getString("appremtype")))
                .collect(Collectors.toList());
        assertEquals(1, removals.size());
        assertEquals(position1.getLong("id"), removals.get(0).getLong("position.id"));
        // one removal and two appointment affairs bills
        assertEquals(3, MemoryStore.rows("soecadm_appremaffairs").size());
    }

    @Test
    void draftRemovingMainPostSavesBeforeAnyAppointment() {
        DynamicObject reg = bill("REG-11");
        reg.set("appremtype", "0");
        reg.set("appremmethod", "0");
        // With every appointment row cleared, the bill only removes the main post; save still
        // accepts it, while submit needs at least one appointment row.
        reg.getDynamicObjectCollection("aentryentity").clear();
        TestData.entry(reg, "rentryentity", "rcompany", company, "rorg", org, "rposition", position1,
                "isrmainpost", "1", "isremjob", "1");
        OperationResult result = service.invokeSave(reg);
        assertTrue(result.isSuccess(), messages(result));
        DynamicObject stored = TestData.load("soecadm_appremreg", reg.getLong("id"));
        assertEquals(1, stored.getDynamicObjectCollection("rentryentity").size());
    }

    @Test
    void removalRowWithoutDepempStillGetsItsAffair() {
        DynamicObject reg = bill("REG-12");
        reg.set("appremtype", "0");
        DynamicObject rel = MemoryStore.rows("hrpi_empposorgrel").get(0);
        // the removal row names no rdepemp while an archive record of the header depemp exists
        TestData.entry(reg, "rentryentity", "rcompany", company, "rorg", org, "rposition", position1,
                "isrmainpost", "1", "isremjob", "1", "rappointtype", TestData.row("hbss_appointtype", "name", "T"),
                "rempposorgrelid", rel.getLong("id"));
        reg.getDynamicObjectCollection("aentryentity").get(0).set("isamainpost", "1");
        TestData.row("hrpi_empcadre", "employee", employee, "enddate", DateUtils.getMinusDate(-300));
        TestData.row("hrpi_appointremoverel", "empposrel", rel, "iscurrentversion", "1", "businessstatus", "1");
        // An hspm_ermanfile row for the header depemp exists, while the removal row names no
        // rdepemp.
        TestData.row("hspm_ermanfile", "depemp", depemp);
        OperationResult result = service.invokeSubmit(reg);
        assertTrue(result.isSuccess(), messages(result));
        // The removal affairs bill is still created, with source "3".
        assertTrue(MemoryStore.rows("soecadm_appremaffairs").stream()
                .anyMatch(a -> "3".equals(a.getString("source"))));
    }

    @Test
    void submitStopsOnCheckFailures() {
        // no appointment row
        DynamicObject empty = TestData.build("soecadm_appremreg", "billno", "REG-5", "appremtype", "1",
                "appremmethod", "1", "persource", "0", "employee", employee, "org", org, "appremstatus", "A");
        // Submit fails the check, and the bill stays in status "A".
        OperationResult result = service.invokeSubmit(empty);
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("请至少添加一个拟任职信息"));
        assertEquals("A", TestData.load("soecadm_appremreg", empty.getLong("id")).getString("appremstatus"));

        // a bill in flight for the same employee blocks the next one
        DynamicObject first = bill("REG-6");
        // The first bill goes into the flow, which blocks a second bill for the same employee with
        // "已存在流程中".
        assertTrue(service.invokeSubmit(first).isSuccess());
        DynamicObject second = bill("REG-7");
        result = service.invokeSubmit(second);
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("已存在流程中"));
        assertEquals("A", TestData.load("soecadm_appremreg", second.getLong("id")).getString("appremstatus"));
    }

    @Test
    void submitStopsOnCrossCheckAndMissingFlow() {
        // A prompt template with three placeholders; the expected message shows it filled with the
        // person's name and the bill number of the change record.
        TestData.row("hrcs_prompt", "id", 1739234370201366528L, "content", "{0} has a leave bill {1} ({2})");
        // A change record on the same depemp with status "0" makes the cross check fail submit.
        TestData.row("hpfs_chgrecord", "depemp", depemp, "actionid", "1020", "billno", "LEAVE-1", "status", "0");
        DynamicObject reg = bill("REG-8");
        OperationResult result = service.invokeSubmit(reg);
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("Wang has a leave bill LEAVE-1"), messages(result));
        assertEquals("A", TestData.load("soecadm_appremreg", reg.getLong("id")).getString("appremstatus"));

        // without an activity scheme the flow check fails and the generated items are removed
        MemoryStore.reset();
        seedWithoutScheme();
        DynamicObject reg2 = bill("REG-9");
        result = service.invokeSubmit(reg2);
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("未匹配到任免流程"));
        // A failed flow check rolls back the items and affairs that submit had already generated.
        assertTrue(itemsOf(reg2.getLong("id")).isEmpty());
        assertTrue(MemoryStore.rows("soecadm_appremaffairs").isEmpty());
    }

    /**
     * Runs the normal seed and then deletes every activity scheme by its primary key, so the flow
     * lookup finds none.
     */
    private void seedWithoutScheme() {
        seed();
        for (DynamicObject s : MemoryStore.rows("hrcs_activityscheme")) {
            MemoryStore.delete("hrcs_activityscheme", s.getPkValue());
        }
    }
}

/*
 * Tests the registration form service's helpers on BillViews built over in-memory bills. The
 * helpers covered are the cross check against pending change records, the visible and must-input
 * rules driven by person source, appointment type and method, the building of position names, and
 * the ordering of posts. Each helper is called directly with a view or an OperationResult, and the
 * test reads back notices, visibility and control properties. Tests run in method-name order. Each
 * seed() resets the store and recreates an employee, its depemp row and the prompt template that
 * the cross-check message is formatted from.
 */
package kd.sihc.soecadm.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.bill.BillView;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Registration form helpers (cross check, field rules, position names, post order). The field rules run before
 * any test here adds entry rows, so they see the entries a new bill's type declares.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class AppRemRegFormServiceTest {

    /**
     * Obtained through ServiceFactory by class rather than constructed, so the tests use the
     * instance the factory hands out.
     */
    private final AppRemRegFormService service = ServiceFactory.getService(AppRemRegFormService.class);

    private DynamicObject employee;
    private DynamicObject depemp;

    @BeforeEach
    void seed() {
        TestData.reset();
        // The employee's person is named Liu; that name becomes the first argument of the
        // cross-check message.
        employee = TestData.row("hrpi_employee", "person", TestData.row("hrpi_person", "name", "Liu"));
        depemp = TestData.row("hrpi_depemp", "employee", employee);
        // Prompt template stored under a fixed id. crossValidate fills {0} with the person's name
        // and {1} with the change record's billno, which gives "Liu is leaving (Q-1)".
        TestData.row("hrcs_prompt", "id", 1739234370201366528L, "content", "{0} is leaving ({1})");
    }

    /**
     * Wraps a bill in a BillView whose show parameter names soecadm_appremreg, so the view's
     * controls are those of that form.
     */
    private static BillView view(DynamicObject bill) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_appremreg");
        return new BillView(param, bill);
    }

    @Test
    void crossCheckReportsBlockingChangesOnViewAndResult() {
        BillView view = view(TestData.build("soecadm_appremreg"));
        // Person id read through the employee's person reference; the fourth argument stays null
        // in every call.
        long person = employee.getLong("person.id");
        // nothing in flight: passes
        assertFalse(service.crossValidate(view, employee, person, null, depemp.getLong("id")));

        // A pending change record (status 0, action 1020) on the same depemp makes the check
        // return true and post an error notice on the view.
        TestData.row("hpfs_chgrecord", "depemp", depemp, "actionid", "1020", "billno", "Q-1", "status", "0");
        assertTrue(service.crossValidate(view, employee, person, null, depemp.getLong("id")));
        assertEquals("error", view.getNotices().get(0).kind());
        assertEquals("Liu is leaving (Q-1)", view.getNotices().get(0).message());

        // The OperationResult overload reports the same message as an error entry and marks the
        // result unsuccessful, instead of writing a view notice.
        OperationResult result = new OperationResult();
        assertTrue(service.crossValidate(result, employee, person, null, depemp.getLong("id")));
        assertFalse(result.isSuccess());
        assertEquals("Liu is leaving (Q-1)", result.getAllErrorInfo().get(0).getMessage());

        // a warning ("0") does not block
        TestData.reset();
        // The store was reset, so depemp and the prompt template are rebuilt before adding a
        // record that differs from Q-1 only in billno and crossvalidres.
        depemp = TestData.row("hrpi_depemp", "employee", employee);
        TestData.row("hrcs_prompt", "id", 1739234370201366528L, "content", "{0} is leaving ({1})");
        TestData.row("hpfs_chgrecord", "depemp", depemp, "actionid", "1020", "billno", "Q-2", "status", "0",
                "crossvalidres", "0");
        assertFalse(service.crossValidate(new OperationResult(), employee, person, null, depemp.getLong("id")));
    }

    @Test
    void personSourceDecidesVisibleAndRequiredFields() {
        // With persource 0, the outside-person panel is hidden and the employee field is shown and
        // required, while telephone is left optional.
        BillView inner = view(TestData.build("soecadm_appremreg", "persource", "0"));
        service.accRemTypeSetVisMust(inner);
        assertEquals(Boolean.FALSE, inner.getVisible("outperpanelap"));
        assertEquals(Boolean.TRUE, inner.getVisible("employee"));
        assertEquals(true, mustInput(inner.getControl("employee")));
        assertEquals(false, mustInput(inner.getControl("telephone")));

        // persource 1 flips each rule: the outside panel appears and outpername becomes required,
        // while employee is hidden and no longer required.
        BillView outer = view(TestData.build("soecadm_appremreg", "persource", "1"));
        service.accRemTypeSetVisMust(outer);
        assertEquals(Boolean.TRUE, outer.getVisible("outperpanelap"));
        assertEquals(Boolean.FALSE, outer.getVisible("employee"));
        assertEquals(true, mustInput(outer.getControl("outpername")));
        assertEquals(false, mustInput(outer.getControl("employee")));

        // a new appointment bill, no entry rows yet: its proposed-post fields are required by the appointment method
        BillView appoint = view(TestData.build("soecadm_appremreg", "persource", "0", "appremtype", "1",
                "appremmethod", "1"));
        // With appointment type 1, the proposed-post panel shows and the dismissal panel hides. An
        // entry grid's mustInput property is a map from field key to Boolean, here isremjob false.
        service.accAppRemTypeSetVisMust(appoint);
        assertEquals(Boolean.TRUE, appoint.getVisible("propositionflex"));
        assertEquals(Boolean.FALSE, appoint.getVisible("prodismissalflex"));
        assertEquals(Boolean.TRUE, appoint.getVisible("currentinfoflex"));
        assertEquals(Map.of("isremjob", false), mustInput(appoint.getControl("rentryentity")));
        // With method 1, all six proposed-post fields are required.
        for (String field : List.of("apostype", "aappointtype", "acompany", "aorg", "acadrecategory", "isamainpost")) {
            assertEquals(true, mustInput(appoint.getControl(field)), field);
        }
        // method "0" needs only the cadre category
        appoint.getModel().setValue("appremmethod", "0");
        // Re-running the rules after the method changes must also clear must-input on acompany and
        // aorg, not only keep it on acadrecategory.
        service.accAppRemTypeSetVisMust(appoint);
        assertEquals(true, mustInput(appoint.getControl("acadrecategory")));
        assertEquals(false, mustInput(appoint.getControl("acompany")));
        assertEquals(false, mustInput(appoint.getControl("aorg")));

        // an outside person's appointment shows no current post; an employee's appointment and removal also
        // requires whether the old post is removed
        BillView outerAppoint = view(TestData.build("soecadm_appremreg", "persource", "1", "appremtype", "1"));
        // The result is null, not false: for an outside person's appointment, the visibility of
        // currentinfoflex is left unset, while apostype is still required.
        service.accAppRemTypeSetVisMust(outerAppoint);
        assertNull(outerAppoint.getVisible("currentinfoflex"));
        assertEquals(true, mustInput(outerAppoint.getControl("apostype")));
        // Type 0 for an employee hides the current-post panel and requires isremjob in the removal
        // entry.
        BillView appRem = view(TestData.build("soecadm_appremreg", "persource", "0", "appremtype", "0"));
        service.accAppRemTypeSetVisMust(appRem);
        assertEquals(Boolean.FALSE, appRem.getVisible("currentinfoflex"));
        assertEquals(Map.of("isremjob", true), mustInput(appRem.getControl("rentryentity")));
        assertEquals(true, mustInput(appRem.getControl("aappointtype")));
    }

    /**
     * Reads the mustInput property that the rule methods put on a control: a Boolean for a plain
     * field and a map for an entry grid.
     */
    private static Object mustInput(Control control) {
        return control.getProperties().get("mustInput");
    }

    @Test
    void positionNamesAndPostOrder() {
        // Company and org are both haos_adminorghr rows. generatePositionName concatenates the
        // company, org and position names with no separator.
        DynamicObject company = TestData.row("haos_adminorghr", "name", "Co");
        DynamicObject org = TestData.row("haos_adminorghr", "name", "Ops");
        DynamicObject head = TestData.row("hbpm_positionhr", "name", "Head");
        DynamicObject job = TestData.row("hbjm_jobhr", "name", "Engineer");
        DynamicObject reg = TestData.build("soecadm_appremreg", "apostpattern", "1");
        TestData.entry(reg, "aentryentity", "acompany", company, "aorg", org, "aposition", head, "ajob", job);
        // The removal entry with rpostpattern 2 takes the job name in place of a position, giving
        // CoOpsEngineer.
        TestData.entry(reg, "rentryentity", "rcompany", company, "rorg", org, "rpostpattern", "2", "rjob", job);
        assertEquals("CoOpsHead", service.generatePositionName(reg, "aentryentity"));
        assertEquals("CoOpsEngineer", service.generatePositionName(reg, "rentryentity"));
        // generateAPositionName ends the appointment entry's single name with a semicolon.
        assertEquals("CoOpsHead;", service.generateAPositionName(reg));

        // Post maps carry only the keys the sort reads: isprimary, postype_id and startdate.
        Map<String, Object> primary = Map.of("isprimary", "1", "postype_id", 1010L);
        Map<String, Object> fullOld = Map.of("isprimary", "0", "postype_id", 1010L, "startdate", DateUtils.getMinusDate(90));
        Map<String, Object> fullNew = Map.of("isprimary", "0", "postype_id", 1010L, "startdate", DateUtils.getMinusDate(9));
        Map<String, Object> part = Map.of("isprimary", "0", "postype_id", 1020L);
        Map<String, Object> other = Map.of("isprimary", "0", "postype_id", 1030L);
        // Expected order: the primary post first, then post type 1010 with the newer start date
        // first (9 days back before 90), then 1020. The 1030 entry is left out of the result.
        assertEquals(List.of(primary, fullNew, fullOld, part),
                service.empSorted(List.of(part, fullOld, other, primary, fullNew)));
    }
}

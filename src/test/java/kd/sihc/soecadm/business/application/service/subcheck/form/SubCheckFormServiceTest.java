/*
 * Drives SubCheckFormService through a BillView of the sub-check card over an in-memory store
 * holding two registrations, each with a sub-check and the area records made by createActivity.
 * showAllForm opens one embedded bill per area in a fixed order, and the test caches each child's
 * page id under its area key so the child views can be reached. checkForm lists, joined by 、, the
 * names of the areas still lacking a verdate or a verifier. It can read either the open child
 * views or, given a registration id, the stored records. getSubCheckInfo gives area data only once
 * the sub-check's activitystatus is "1".
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The sub-check card shows the four check areas embedded, checks their required fields, saves them with the
 * sub-check, and gives their data once the sub-check is done.
 */
class SubCheckFormServiceTest {

    /**
     * ENTITIES and CACHE_KEYS are index-aligned with the order in which showAllForm opens the
     * areas; card() and the tests rely on that.
     */
    private static final String[] ENTITIES = {"soecadm_arcver", "soecadm_repver", "soecadm_solver", "soecadm_comver"};
    private static final String[] CACHE_KEYS = {"cachearcver", "cacherepver", "cachesolver", "cachecomver"};

    private long appId;
    private DynamicObject subCheck;

    @BeforeEach
    void seed() {
        TestData.reset();
        appId = TestData.row("soecadm_appremreg", "billno", "REG-1").getLong("id");
        long otherApp = TestData.row("soecadm_appremreg", "billno", "REG-2").getLong("id");
        // One pending sub-check per registration; the second one shows the card works on appId's
        // records only.
        subCheck = TestData.row("soecadm_subcheck", "appremregid", appId, "activitystatus", "0", "fullname", "Li");
        TestData.row("soecadm_subcheck", "appremregid", otherApp, "activitystatus", "0", "fullname", "Wang");
        // createActivity makes the area records, appId's first, so row 0 of each area entity is
        // appId's record.
        SubCheckApplicationService.getInstance().createActivity("Li", "No.1", appId, null);
        SubCheckApplicationService.getInstance().createActivity("Wang", "No.2", otherApp, null);
    }

    /** The sub-check card with the four areas shown in it, their page ids cached as the card's plug-in does. */
    private BillView card() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_subcheck");
        // The card opens in EDIT, and its embedded areas are asserted to open in EDIT too.
        param.setStatus(OperationStatus.EDIT);
        // The registration id passed here is the one whose area records the card shows.
        param.setCustomParam("appremregid", appId);
        BillView card = new BillView(param, TestData.load("soecadm_subcheck", subCheck.getPkValue()));
        SubCheckFormService.showAllForm(card);
        List<FormShowParameter> shown = card.getShownForms();
        // Assumes the shown forms come in CACHE_KEYS order; more than four shown forms would
        // overrun the array.
        for (int i = 0; i < shown.size(); i++) {
            card.getPageCache().put(CACHE_KEYS[i], shown.get(i).getPageId());
        }
        return card;
    }

    @Test
    void cardShowsChecksAndSavesAllAreas() {
        BillView card = card();
        List<FormShowParameter> shown = card.getShownForms();
        assertEquals(Arrays.asList("soecadm_arcver_lay", "soecadm_repver_lay", "soecadm_solver_lay", "soecadm_comver_lay"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        for (int i = 0; i < 4; i++) {
            // Each embedded bill opens appId's record of its area, row 0 of that entity.
            DynamicObject record = MemoryStore.rows(ENTITIES[i]).get(0);
            assertEquals(record.getPkValue(), ((BillShowParameter) shown.get(i)).getPkId());
            assertEquals(OperationStatus.EDIT, shown.get(i).getStatus());
        }
        // nothing entered yet: every area is named, the last separator dropped
        assertEquals("干部人事档案审核、个人有关事项报告核查、征求纪检监察意见、信访举报核查", SubCheckFormService.checkForm(card));
        // The check by registration id reads the stored records and agrees with the view check
        // while nothing is entered.
        assertEquals("干部人事档案审核、个人有关事项报告核查、征求纪检监察意见、信访举报核查", SubCheckFormService.checkForm(appId));

        // the dates are entered in three areas: their checkers are still missing
        DynamicObject checker = TestData.row("bos_user", "name", "Zhou");
        // Only the date is set in the first three areas; an area passes only with both verdate and
        // a verifier, so the list is unchanged.
        for (int i = 0; i < 3; i++) {
            IFormView child = card.getView(card.getPageCache().get(CACHE_KEYS[i]));
            child.getModel().setValue("verdate", DateUtils.getMinusDate(1));
        }
        assertEquals("干部人事档案审核、个人有关事项报告核查、征求纪检监察意见、信访举报核查", SubCheckFormService.checkForm(card));
        // then the checkers, and the areas are saved with the card: the records are the areas' bills
        for (int i = 0; i < 3; i++) {
            IFormView child = card.getView(card.getPageCache().get(CACHE_KEYS[i]));
            // getDataEntity(true) gives the child's data entity; a new verifier row carries the
            // user as fbasedataid.
            child.getModel().getDataEntity(true).getDynamicObjectCollection("verifier").addNew().set("fbasedataid", checker);
        }
        // Three areas now have date and checker, so only the last name is left, with no separator.
        assertEquals("信访举报核查", SubCheckFormService.checkForm(card));
        card.getModel().setValue("remark", "three done");
        // Saving writes the card and its child areas to the store.
        SubCheckFormService.saveForm(card);
        assertEquals("信访举报核查", SubCheckFormService.checkForm(card));
        // The stored check now matches the view check, showing the children's data reached the
        // store.
        assertEquals("信访举报核查", SubCheckFormService.checkForm(appId));
        assertEquals("three done", TestData.load("soecadm_subcheck", subCheck.getPkValue()).getString("remark"));
        assertEquals(DateUtils.getMinusDate(1), MemoryStore.rows("soecadm_solver").get(0).getDate("verdate"));
        // Row 1 is otherApp's solver record, which saving the card leaves untouched.
        assertEquals(null, MemoryStore.rows("soecadm_solver").get(1).getDate("verdate"));
    }

    @Test
    void dateWithoutCheckerStillFailsTheStoredCheck() {
        // Only the dates are written straight to the store, so each area still lacks a verifier.
        for (String entity : ENTITIES) {
            DynamicObject record = MemoryStore.rows(entity).get(0);
            record.set("verdate", DateUtils.getMinusDate(1));
            MemoryStore.save(record);
        }
        assertEquals("干部人事档案审核、个人有关事项报告核查、征求纪检监察意见、信访举报核查", SubCheckFormService.checkForm(appId));
    }

    @Test
    void infoIsGivenOnlyForDoneSubCheck() {
        // Area records exist, yet the info list stays empty while the sub-check is pending.
        assertTrue(SubCheckApplicationService.getInstance().getSubCheckInfo(appId).isEmpty());

        DynamicObject arcver = MemoryStore.rows("soecadm_arcver").get(0);
        arcver.set("verdate", DateUtils.getMinusDate(1));
        arcver.set("conobs", "A");
        MemoryStore.save(arcver);
        DynamicObject done = TestData.load("soecadm_subcheck", subCheck.getPkValue());
        // activitystatus "1" on the sub-check unlocks the info; the arcver record was given a date
        // and result first.
        done.set("activitystatus", "1");
        MemoryStore.save(done);

        List<Map<String, Object>> info = SubCheckApplicationService.getInstance().getSubCheckInfo(appId);
        // One map per area in ENTITIES order, with the area name as checktype, its verdate, the
        // record id as billId and entityNumber.
        assertEquals(4, info.size());
        assertEquals("干部人事档案审核", info.get(0).get("checktype"));
        assertEquals(DateUtils.getMinusDate(1), info.get(0).get("verdate"));
        assertEquals(arcver.getLong("id"), info.get(0).get("billId"));
        assertEquals(Arrays.asList("soecadm_arcver", "soecadm_repver", "soecadm_solver", "soecadm_comver"),
                info.stream().map(m -> m.get("entityNumber")).collect(Collectors.toList()));
    }
}

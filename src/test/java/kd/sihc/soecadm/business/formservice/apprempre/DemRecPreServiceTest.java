/*
 * Tests DemRecPreService on the democratic-recommendation prep bill, with MotionPreService opening
 * the card popups. Each position has a meeting card, a talk card and a result card, each shown as
 * a popup in its flex panel. The page cache, under a key per card kind, holds a JSON map from each
 * popup's page id to its panel key, and that is how popups are found again. Tests edit the popups'
 * models and then call the service, which keeps results in line with the meeting and talk persons,
 * empties popups when a type is unticked, and copies popup rows into the bill before save.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The democratic-recommendation prep bill (soecadm_demrecpre) driven through DemRecPreService as its form
 * plug-ins do: the meeting, talk and result popups of each position, kept in step as persons and types change.
 */
class DemRecPreServiceTest {

    /**
     * Entry keys of the three card kinds. They name both the bill's entry collections and the
     * popup forms shown for them.
     */
    private static final String MEET = "soecadm_meetrecpjcard";
    private static final String TALK = "soecadm_talkrecpjcard";
    private static final String RES = "soecadm_recrescard";

    /**
     * MotionPreService opens the popups and sets the process flags; DemRecPreService does neither
     * in these tests.
     */
    private final DemRecPreService service = new DemRecPreService();
    private final MotionPreService motionPreService = new MotionPreService();

    private DynamicObject position;
    private DynamicObject empA;
    private DynamicObject perA;
    private DynamicObject perB;

    @BeforeEach
    void seed() {
        TestData.reset();
        position = TestData.row("hbpm_positionhr", "name", "Sales Director");
        DynamicObject person = TestData.row("hrpi_person", "name", "Li Ming");
        empA = TestData.row("hrpi_employee", "person", person.getPkValue());
        // perA is an employee-based person (type 0) linked to empA. perB is an outside person
        // (type 1) known only by name and phone, so only perA can match an organisation process.
        perA = TestData.row("soecs_appremperson", "type", "0", "name", "Li Ming", "employee", empA.getPkValue());
        perB = TestData.row("soecs_appremperson", "type", "1", "name", "Wang Fang", "telephone", "13900000002");
    }

    /** A stored prep bill of one position: A and B at the meeting, A in the talks, both with results. */
    private DynamicObject storedBill() {
        // Both demrectypemeet and demrectypetalk are ticked, which getDemRecType reports as 3.
        DynamicObject bill = TestData.build("soecadm_demrecpre", "billno", "DR-001", "demrecstatus", "A",
                "demrectypemeet", true, "demrectypetalk", true);
        DynamicObject meet = TestData.entry(bill, MEET, "mposition", position.getPkValue(), "mmotiontypemode", "1");
        // Meeting sub-rows hold A then B; the persons() assertions compare this order.
        TestData.entry(meet, "mrecsubentry", "mappremperson", perA.getPkValue(), "meetingrecnum", 12);
        TestData.entry(meet, "mrecsubentry", "mappremperson", perB.getPkValue(), "meetingrecnum", 7);
        DynamicObject talk = TestData.entry(bill, TALK, "tposition", position.getPkValue(), "tmotiontypemode", "1");
        TestData.entry(talk, "trecsubentry", "tappremperson", perA.getPkValue());
        // The result card lists both A and B with conclusion 1, so the removal of a person can be
        // seen in the result popup.
        DynamicObject res = TestData.entry(bill, RES, "rposition", position.getPkValue());
        TestData.entry(res, "rrecsubentry", "rappremperson", perA.getPkValue(), "conclusion", "1");
        TestData.entry(res, "rrecsubentry", "rappremperson", perB.getPkValue(), "conclusion", "1");
        // Saved and then loaded back, so the tests open the stored copy rather than the object
        // built here.
        MemoryStore.save(bill);
        return TestData.load("soecadm_demrecpre", bill.getPkValue());
    }

    /** The bill opened for edit with its three popups per card, as the plug-in opens them. */
    private BillView openWithPopups(DynamicObject bill) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_demrecpre");
        param.setStatus(OperationStatus.EDIT);
        BillView view = new BillView(param, bill);
        // The data entity, with its entries, whose card rows initFlexFormShow goes through to open
        // one popup per row.
        DynamicObject data = view.getModel().getDataEntity(true);
        // Each call opens the popups of one card kind in its flex panel and records them in the
        // page cache under the given key, where popup() reads them back.
        motionPreService.initFlexFormShow(view, data.getDynamicObjectCollection(MEET), "mflexpanel", MEET, "cache_decrecm_child_view");
        motionPreService.initFlexFormShow(view, data.getDynamicObjectCollection(TALK), "tflexpanel", TALK, "cache_decrect_child_view");
        motionPreService.initFlexFormShow(view, data.getDynamicObjectCollection(RES), "rflexpanel", RES, "cache_decrecr_child_view");
        return view;
    }

    @SuppressWarnings("unchecked")
    private static IFormView popup(IFormView view, String cacheKey) {
        // The cached value is a JSON map from popup page id to panel key. Taking the first key is
        // enough because every bill here has a single position.
        Map<String, String> map = SerializationUtils.fromJsonString(view.getPageCache().get(cacheKey), Map.class);
        return view.getView(map.keySet().iterator().next());
    }

    /**
     * Reads the person id of each sub-row, in row order, through the reference's id property.
     */
    private static List<Long> persons(IFormView popup, String entry, String field) {
        return popup.getModel().getEntryEntity(entry).stream().map(row -> row.getLong(field + ".id"))
                .collect(Collectors.toList());
    }

    @Test
    void resultRowsFollowTheMeetingAndTalkPersonsAndAreSaved() {
        BillView view = openWithPopups(storedBill());
        // The type codes asserted in these tests are 3 for meeting and talk, 1 for meeting only, 2
        // for talk only and 0 for neither.
        assertEquals("3", service.getDemRecType(view));
        IFormView meet = popup(view, "cache_decrecm_child_view");
        IFormView result = popup(view, "cache_decrecr_child_view");
        assertEquals(List.of(perA.getLong("id"), perB.getLong("id")), persons(meet, "mrecsubentry", "mappremperson"));

        // B leaves the meeting and is in no talk: B's result goes; A leaves the meeting but is still talked to
        meet.getModel().deleteEntryRow("mrecsubentry", 1);
        // The popup row is deleted before the service call. deleteDemRecPerson therefore sees the
        // meeting without that person and is given its id and the current type, 3. The talk card
        // decides whether the result row stays.
        service.deleteDemRecPerson(meet, perB.getLong("id"), "3", "cache_decrecm_child_view");
        assertEquals(List.of(perA.getLong("id")), persons(result, "rrecsubentry", "rappremperson"));
        meet.getModel().deleteEntryRow("mrecsubentry", 0);
        // The result popup still lists A alone: the removal keys on the person id passed in, and
        // under type 3 anyone still in the talk card keeps a result row.
        service.deleteDemRecPerson(meet, perA.getLong("id"), "3", "cache_decrecm_child_view");
        assertEquals(List.of(perA.getLong("id")), persons(result, "rrecsubentry", "rappremperson"));

        // Must run before the save, so that the stored bill reflects the popup edits asserted
        // below.
        service.initEntryDataBeforeSave(view);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = TestData.load("soecadm_demrecpre", view.getModel().getDataEntity().getPkValue());
        DynamicObjectCollection meets = stored.getDynamicObjectCollection(MEET);
        // The meeting card row itself survives with an empty person list; only its sub-rows were
        // deleted.
        assertEquals(1, meets.size());
        assertEquals(0, meets.get(0).getDynamicObjectCollection("mrecsubentry").size());
        DynamicObjectCollection results = stored.getDynamicObjectCollection(RES).get(0).getDynamicObjectCollection("rrecsubentry");
        assertEquals(1, results.size());
        // A's remaining result row keeps conclusion 1 through the copy and the save.
        assertEquals("1", results.get(0).getString("conclusion"));
        assertEquals(1, stored.getDynamicObjectCollection(TALK).get(0).getDynamicObjectCollection("trecsubentry").size());
    }

    @Test
    void unselectingARecommendationTypeEmptiesItsPopups() {
        BillView view = openWithPopups(storedBill());
        IFormView meet = popup(view, "cache_decrecm_child_view");
        IFormView talk = popup(view, "cache_decrect_child_view");
        IFormView result = popup(view, "cache_decrecr_child_view");

        // only the meeting stays: talks are emptied, results keep the meeting's persons
        view.getModel().setValue("demrectypetalk", false);
        // Unticking talk turns type 3 into 1. The service then clears the talk popup and lists its
        // entry among the updated keys, and the result popup keeps both meeting persons.
        assertEquals("1", service.getDemRecType(view));
        service.deletePersonsWhenUnselectDemRecType(view, "1");
        assertTrue(talk.getModel().getEntryEntity("trecsubentry").isEmpty());
        assertTrue(((FormView) talk).getUpdatedKeys().contains("trecsubentry"));
        assertEquals(2, persons(result, "rrecsubentry", "rappremperson").size());

        // only the talks stay (now empty): the meeting is emptied and so are the results
        view.getModel().setValue("demrectypetalk", true);
        // Talk is ticked again with its popup now empty and meeting is unticked. Type 2 then
        // empties the meeting popup, and with no one in the talks the results empty too.
        view.getModel().setValue("demrectypemeet", false);
        assertEquals("2", service.getDemRecType(view));
        service.deletePersonsWhenUnselectDemRecType(view, "2");
        assertTrue(meet.getModel().getEntryEntity("mrecsubentry").isEmpty());
        assertTrue(result.getModel().getEntryEntity("rrecsubentry").isEmpty());

        view.getModel().setValue("demrectypetalk", false);
        // With neither type ticked, deleteChildCard removes only the meeting panel's cards; the
        // talk panel keeps its card.
        assertEquals("0", service.getDemRecType(view));
        service.deleteChildCard(view, "mflexpanel", "cache_decrecm_child_view");
        assertTrue(((Container) view.getControl("mflexpanel")).getItems().isEmpty());
        assertFalse(((Container) view.getControl("tflexpanel")).getItems().isEmpty());
    }

    @Test
    void aNewBillWithOneTypeTickedIsOfThatType() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_demrecpre");
        // Opened without a bill, so no type is ticked and the code is 0 until talk is set.
        BillView view = new BillView(param, null);
        assertEquals("0", service.getDemRecType(view));
        view.getModel().setValue("demrectypetalk", true);
        assertEquals("2", service.getDemRecType(view));
    }

    @Test
    void pushedCardsFillTheirPopupsAndResultsOnce() {
        DynamicObject bill = storedBill();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_demrecpre");
        param.setStatus(OperationStatus.EDIT);
        BillView view = new BillView(param, bill);
        // empty popups of the position, opened as for a new card, the result popup already holding A
        Map<String, String> cache = new java.util.LinkedHashMap<>();
        Map<String, String> resCache = new java.util.LinkedHashMap<>();
        // setFlexFormShow prepares a popup parameter for panel key mflexpanel1. Showing it
        // registers the popup view that the cached page id later resolves to.
        FormShowParameter meetParam = motionPreService.setFlexFormShow(view, view.getControl("mflexpanel"), "mflexpanel1", MEET);
        view.showForm(meetParam);
        cache.put(meetParam.getPageId(), "mflexpanel1");
        FormShowParameter resParam = motionPreService.setFlexFormShow(view, view.getControl("rflexpanel"), "rflexpanel1", RES);
        view.showForm(resParam);
        resCache.put(resParam.getPageId(), "rflexpanel1");
        view.getPageCache().put("cache_decrecm_child_view", SerializationUtils.toJsonString(cache));
        view.getPageCache().put("cache_decrecr_child_view", SerializationUtils.toJsonString(resCache));
        IFormView meet = view.getView(meetParam.getPageId());
        IFormView result = view.getView(resParam.getPageId());
        meet.getModel().setValue("mmotiontypemode", "1");
        meet.getModel().setValue("mposition", position.getPkValue());
        // The result popup starts with A, so the assertion below shows that addPer appends only B
        // there rather than a second A.
        result.getModel().getEntryEntity("rrecsubentry").addNew().set("rappremperson", perA.getPkValue());

        // With prefix m, addPer fills the meeting popup with A and B and leaves the result popup
        // with each person once.
        service.addPer(view, MEET, "cache_decrecm_child_view", "m");
        assertEquals(List.of(perA.getLong("id"), perB.getLong("id")), persons(meet, "mrecsubentry", "mappremperson"));
        assertEquals(List.of(perA.getLong("id"), perB.getLong("id")), persons(result, "rrecsubentry", "rappremperson"));
    }

    @Test
    void processFlagsOfTheRecommendationFollowTheMeetingPersons() {
        // The rule parameter is 2 and there is a process row keyed to empA, the employee behind
        // perA; perB has no employee, so only A's rows are flagged below.
        TestData.row("soebs_appparam", "app", "soecadm", "paramkey", "orgprocessrule", "paramvalue", "2");
        TestData.row("soebs_stafforgprocess", "employee", empA.getPkValue(), "processingdetail", "Audit",
                "processingdate", DateUtils.getMinusDate(2), "enddate", DateUtils.getMinusDate(-30));
        DynamicObject bill = storedBill();
        // Flags are set on the bill in place, without saving: tisprocess on A's talk row, and
        // risprocess on A's result row but not on B's.
        motionPreService.setProcessStatusBeforeSaveOrSubmit(bill, "soecadm_demrecpre");
        assertTrue(bill.getDynamicObjectCollection(TALK).get(0).getDynamicObjectCollection("trecsubentry").get(0)
                .getBoolean("tisprocess"));
        DynamicObjectCollection results = bill.getDynamicObjectCollection(RES).get(0).getDynamicObjectCollection("rrecsubentry");
        assertTrue(results.get(0).getBoolean("risprocess"));
        assertFalse(results.get(1).getBoolean("risprocess"));
        // After save or submit, the process found is written as one soecadm_orgprocessing row
        // carrying the bill's entity key and id, one row for the one matching employee.
        motionPreService.queryAndSaveProcessAfterSaveOrSubmit(bill, "soecadm_demrecpre");
        List<DynamicObject> saved = MemoryStore.rows("soecadm_orgprocessing");
        assertEquals(1, saved.size());
        assertEquals("soecadm_demrecpre", saved.get(0).getString("billkey"));
        assertEquals(bill.getLong("id"), saved.get(0).getLong("billid"));
    }
}

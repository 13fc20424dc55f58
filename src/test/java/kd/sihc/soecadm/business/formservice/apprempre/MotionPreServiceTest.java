/*
 * Tests MotionPreService on the motion-prep bill, in the role of its form plug-ins. Views are
 * built over in-memory bills, chosen positions and employees arrive as selected-row collections,
 * and card popups are opened in flex panels. Each kind of card is tracked in the page cache as a
 * JSON map from popup page id to panel key. Plan cards and meeting cards are made in pairs, one
 * per position, so deleting or resetting one kind also affects the other. The checks return null
 * when the bill may proceed and a message otherwise. initEntryDataBeforeSave copies popup rows
 * into the bill before invokeOperation saves it.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The motion-prep bill (soecadm_motionpre) driven through MotionPreService as its form plug-ins do: cards
 * opened per chosen position, candidates, save and submit checks, organisation-process flags.
 */
class MotionPreServiceTest {

    private static final String PJ = "soecadm_motionpjcard";
    private static final String MEET = "soecadm_motmeetpjcard";

    private final MotionPreService service = new MotionPreService();
    /**
     * The user id that was current before seed() changed it; restoreUser puts it back after each
     * test, because the request context outlives the test.
     */
    private long savedUser;

    private DynamicObject org;
    private DynamicObject posA;
    private DynamicObject posB;
    private DynamicObject perA;
    private DynamicObject perB;
    private DynamicObject empA;

    @BeforeEach
    void seed() {
        TestData.reset();
        savedUser = RequestContext.get().getCurrUserId();
        // User 1001 is the modifier that the save check accepts; a stored bill modified by 2002 is
        // refused.
        RequestContext.get().setCurrUserId(1001L);
        DynamicObject company = TestData.row("haos_adminorghr", "name", "Group");
        // Both positions sit in org Sales under company Group, and the saved plan card takes its
        // adminorg from the chosen position.
        org = TestData.row("haos_adminorghr", "name", "Sales", "company", company.getPkValue());
        posA = TestData.row("hbpm_positionhr", "name", "Sales Director", "adminorg", org.getPkValue());
        posB = TestData.row("hbpm_positionhr", "name", "Sales Manager", "adminorg", org.getPkValue());
        DynamicObject person = TestData.row("hrpi_person", "name", "Li Ming", "number", "P-001");
        empA = TestData.row("hrpi_employee", "person", person.getPkValue());
        // perA is an employee-based person (type 0) with person P-001 and empA. perB is an outside
        // person (type 1) with only a name and phone, which checkNamePhone compares.
        perA = TestData.row("soecs_appremperson", "type", "0", "name", "Li Ming", "telephone", "13900000001",
                "person", person.getPkValue(), "employee", empA.getPkValue());
        perB = TestData.row("soecs_appremperson", "type", "1", "name", "Wang Fang", "telephone", "13900000002");
    }

    @AfterEach
    void restoreUser() {
        RequestContext.get().setCurrUserId(savedUser);
    }

    private static BillView open(DynamicObject bill, OperationStatus status) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_motionpre");
        param.setStatus(status);
        return new BillView(param, bill);
    }

    /**
     * Builds the list-selection rows that a picker callback returns, one per id, in the order
     * given.
     */
    private static ListSelectedRowCollection chosen(Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        return rows;
    }

    /**
     * Resolves every popup recorded under a cache key, in the map's key order. The tests index
     * into this list, so they rely on that order matching the card order.
     */
    @SuppressWarnings("unchecked")
    private static List<IFormView> children(IFormView view, String cacheKey) {
        String cache = view.getPageCache().get(cacheKey);
        Map<String, String> map = SerializationUtils.fromJsonString(cache, Map.class);
        return map.keySet().stream().map(view::getView).collect(Collectors.toList());
    }

    /**
     * Adds one entry row per id in a single batch through the model, setting only the given
     * reference field.
     */
    private static void addPersons(IFormView card, String entry, String field, Object... personIds) {
        TableValueSetter setter = new TableValueSetter();
        setter.addField(field);
        for (Object id : personIds) {
            setter.addRow(id);
        }
        ((AbstractFormDataModel) card.getModel()).batchCreateNewEntryRow(entry, setter);
    }

    /** A new motion bill with one card per position, the plan cards filled with the candidates. */
    private BillView newBillWithCards() {
        // A pending bill (status A) that is not yet saved; it is stored only when a test invokes
        // save.
        DynamicObject bill = TestData.build("soecadm_motionpre", "billno", "MP-001", "motionstatus", "A",
                "motiontype", "1", "motionmethod", "1", "meettheme", "Meeting");
        BillView view = open(bill, OperationStatus.ADDNEW);
        // With no cards yet, checkPosNum allows the two positions chosen next.
        assertTrue(service.checkPosNum(view, 2));
        // Choosing two positions opens a plan card in dynpjflexpanelap and a meeting card in
        // mdynpjflexpanelap for each, recorded under cache_child_view and cache_meet_child_view.
        service.pjcChooseCallbackShow(view, chosen(posA.getPkValue(), posB.getPkValue()), "dynpjflexpanelap",
                "mdynpjflexpanelap", PJ, MEET, MotionTypeEnum.MOTION_TYPE_POSITION);
        // setPosInfo fills each card from its position; the first argument is 0 for plan cards and
        // 1 for meeting cards.
        children(view, "cache_child_view").forEach(card -> service.setPosInfo("0", card));
        children(view, "cache_meet_child_view").forEach(card -> service.setPosInfo("1", card));
        // Both plan cards get A and B as candidates, while the meeting cards stay empty until the
        // plan persons are copied into them.
        for (IFormView card : children(view, "cache_child_view")) {
            addPersons(card, "mpsubentry", "appremperson", perA.getPkValue(), perB.getPkValue());
        }
        return view;
    }

    @Test
    void motionBillIsBuiltFromCardsSavedAndReopened() {
        BillView view = newBillWithCards();
        // Copies each plan card's candidates into its paired meeting card; each copied row then
        // needs a motionconclusion before mustInputCheck passes.
        service.addMeetEntryPersonsFromMotionAddedPersons(view);
        for (IFormView meet : children(view, "cache_meet_child_view")) {
            meet.getModel().getEntryEntity("mmeetpsubentry").forEach(row -> row.set("motionconclusion", "1"));
        }
        FormOperate save = new FormOperate("save", view);
        // A null from each check means the bill may go on. The order follows a save: the modifier
        // and status check, the copy of popup rows, then the required-input and submit checks.
        assertNull(service.checkModifierAndStatusWhenSaveOrSubmit(view, save));
        service.initEntryDataBeforeSave(view);
        assertNull(service.mustInputCheck(view));
        assertNull(service.motionSubmitCheck(view));
        // Fills the bill's authority entry; one authorityentry row is stored.
        service.setAuthOrgInfo(view, view.getModel().getDataEntity(true));
        view.getModel().setValue("modifier", 1001L);
        assertTrue(view.invokeOperation("save").isSuccess());

        List<DynamicObject> bills = MemoryStore.rows("soecadm_motionpre");
        assertEquals(1, bills.size());
        DynamicObject stored = bills.get(0);
        // Stored plan cards carry the position name as meetpjcardname and the admin org of the
        // position, and the second card still has both candidates.
        DynamicObjectCollection cards = stored.getDynamicObjectCollection(PJ);
        assertEquals(2, cards.size());
        assertEquals("Sales Director", cards.get(0).getString("meetpjcardname"));
        assertEquals(org.getLong("id"), cards.get(0).getLong("adminorg.id"));
        assertEquals(2, cards.get(1).getDynamicObjectCollection("mpsubentry").size());
        DynamicObjectCollection meets = stored.getDynamicObjectCollection(MEET);
        assertEquals(2, meets.size());
        // The first meeting row of the first meeting card is A, copied from the plan card.
        assertEquals(perA.getLong("id"), meets.get(0).getDynamicObjectCollection("mmeetpsubentry").get(0)
                .getLong("mappremperson.id"));
        assertEquals(1, stored.getDynamicObjectCollection("authorityentry").size());
        assertTrue(service.isNeedShowAppRemRegOption(view));

        // reopened for edit: each card shows its stored row, and a second save keeps the rows' ids
        BillView again = open(TestData.load("soecadm_motionpre", stored.getPkValue()), OperationStatus.EDIT);
        // Reopening runs initFlexFormShow over the stored entries, so each stored row gets its
        // popup again.
        service.initFlexFormShow(again, again.getModel().getDataEntity(true).getDynamicObjectCollection(PJ),
                "dynpjflexpanelap", PJ, "cache_child_view");
        service.initFlexFormShow(again, again.getModel().getDataEntity(true).getDynamicObjectCollection(MEET),
                "mdynpjflexpanelap", MEET, "cache_meet_child_view");
        List<IFormView> reopened = children(again, "cache_child_view");
        assertEquals(2, reopened.size());
        assertEquals("Sales Director", reopened.get(0).getModel().getValue("meetpjcardname"));
        service.initEntryDataBeforeSave(again);
        assertTrue(again.invokeOperation("save").isSuccess());
        DynamicObject resaved = TestData.load("soecadm_motionpre", stored.getPkValue());
        // Row ids are compared across the two saves: the copy before save has to update the
        // existing card rows instead of replacing them, or the id would differ.
        assertEquals(cards.get(0).getLong("id"), resaved.getDynamicObjectCollection(PJ).get(0).getLong("id"));
        assertEquals(2, resaved.getDynamicObjectCollection(PJ).get(0).getDynamicObjectCollection("mpsubentry").size());
    }

    /**
     * Collects the messages of the notices shown on a view, in the order they were added.
     */
    private static List<String> tips(IFormView view) {
        return ((FormView) view).getNotices().stream().map(FormView.Notice::message).collect(Collectors.toList());
    }

    @Test
    void saveAndSubmitChecksRefuseIncompleteOrForeignBills() {
        BillView empty = open(TestData.build("soecadm_motionpre", "motiontype", "1", "motionmethod", "1"),
                OperationStatus.ADDNEW);
        // motionSubmitCheck returns the message for the first missing item under the current type
        // and method: a position for type 1 with method 1, a cadre category for method 0, and
        // removal candidates for type 2.
        assertEquals("请至少添加一个动议岗位/标准岗位/职位。", service.motionSubmitCheck(empty));
        empty.getModel().setValue("motionmethod", "0");
        assertEquals("请添加动议干部类别。", service.motionSubmitCheck(empty));
        empty.getModel().setValue("motiontype", "2");
        assertEquals("请添加动议免职人选。", service.motionSubmitCheck(empty));

        // a meeting candidate without a conclusion
        BillView view = newBillWithCards();
        service.addMeetEntryPersonsFromMotionAddedPersons(view);
        // The rows are copied first, so that mustInputCheck sees the meeting rows taken from the
        // cards, none of which has a conclusion yet.
        service.initEntryDataBeforeSave(view);
        assertEquals("请按要求填写“动议结论”。", service.mustInputCheck(view));

        // a removal row marked for removal without an appointment type
        DynamicObject rem = TestData.build("soecadm_motionpre", "motiontype", "2");
        // A removal row with isremjob 1 and no rappointtype fails mustInputCheck, even though this
        // bill has no cards.
        TestData.entry(rem, "motionrentry", "isremjob", "1");
        assertEquals("动议方案信息：确认拟免职后，请填写“任免类型”。", service.mustInputCheck(open(rem, OperationStatus.ADDNEW)));

        // the stored bill decides: another modifier, then a bill no longer pending
        DynamicObject stored = TestData.row("soecadm_motionpre", "billno", "MP-009", "motionstatus", "A", "modifier", 2002L);
        BillView foreign = open(TestData.load("soecadm_motionpre", stored.getPkValue()), OperationStatus.EDIT);
        FormOperate save = new FormOperate("save", foreign);
        assertEquals("仅修改人是自己的单据允许save。", service.checkModifierAndStatusWhenSaveOrSubmit(foreign, save));
        MemoryStore.save(TestData.build("soecadm_motionpre", "id", stored.getPkValue(), "modifier", 1001L, "motionstatus", "B"));
        assertEquals("仅待处理的单据允许save。", service.checkModifierAndStatusWhenSaveOrSubmit(foreign, save));
    }

    @Test
    void cardsAndCandidatesKeepTheirLimits() {
        BillView view = newBillWithCards();
        // With two cards present, 48 more positions pass and 49 fail, a ceiling of 50.
        assertTrue(service.checkPosNum(view, 48));
        assertFalse(service.checkPosNum(view, 49));
        assertFalse(service.checkCategoryNum(view));
        IFormView card = children(view, "cache_child_view").get(0);
        // The card holds two candidates, so 98 more pass and 99 fail, matching the limit of 100
        // named in the tip posted on the card.
        assertTrue(service.checkPerNum(98, "mpsubentry", "motiontypemode", card));
        assertFalse(service.checkPerNum(99, "mpsubentry", "motiontypemode", card));
        assertTrue(tips(card).contains("每个动议岗位最多可添加100位“动议人选”。"));

        // the picker leaves out the employees already on the card
        service.showInPerBox(null, "0", card);
        ListShowParameter picker = (ListShowParameter) ((FormView) card).getShownForms().get(0);
        assertEquals(empA.getLong("id"), ((List<?>) picker.getListFilterParameter().getFilter().getValue()).get(0));

        // an outside person already on the card is refused by name and phone, not by name alone
        FormShowParameter popupParam = new FormShowParameter();
        popupParam.setFormId("soecadm_outperson");
        card.showForm(popupParam);
        IFormView popup = card.getView(popupParam.getPageId());
        // checkNamePhone is given the popup rather than the card. It returns true only when both
        // name and phone match perB's row, and across the two calls exactly one tip lands on the
        // popup.
        assertTrue(service.checkNamePhone(PJ, "Wang Fang", "13900000002", popup));
        assertFalse(service.checkNamePhone(PJ, "Wang Fang", "13900000009", popup));
        assertEquals(1, tips(popup).size());
    }

    @Test
    void cardPairIsDeletedOnlyWithoutCandidates() {
        BillView view = newBillWithCards();
        // Method 0 is set before deleting. Deletion of the first plan card is refused while it
        // holds candidates, and both meeting cards remain.
        view.getModel().setValue("motionmethod", "0");
        IFormView card = children(view, "cache_child_view").get(0);
        service.deleteCard(card);
        assertEquals("动议方案信息：“Sales Director”中还有动议人选，无法删除。", tips(card).get(0));
        assertEquals(2, children(view, "cache_meet_child_view").size());

        // Once its candidates are gone, deleteCard removes the plan card together with its meeting
        // card. The remaining plan card keeps key dynpjflexpanelap2, and btnadd is visible.
        card.getModel().deleteEntryData("mpsubentry");
        service.deleteCard(card);
        assertEquals(1, children(view, "cache_child_view").size());
        assertEquals(1, children(view, "cache_meet_child_view").size());
        List<String> planKeys = ((Container) view.getControl("dynpjflexpanelap")).getItems()
                .stream().map(Control::getKey).collect(Collectors.toList());
        assertEquals(List.of("dynpjflexpanelap2"), planKeys);
        assertEquals(1, ((Container) view.getControl("mdynpjflexpanelap")).getItems().size());
        assertTrue(view.getVisible("btnadd"));

        // changing the motion type drops the other cards and their cache
        service.dataChangedClearFields(view, "motiontype");
        // For motiontype, dataChangedClearFields also clears motionmethod, removes the plan cache
        // entry and empties the plan panel.
        assertNull(view.getModel().getValue("motionmethod"));
        assertNull(view.getPageCache().get("cache_child_view"));
        assertTrue(((Container) view.getControl("dynpjflexpanelap")).getItems().isEmpty());
    }

    @Test
    void processFlagsFollowTheOrgProcessRule() {
        // Rule 2 together with a process row on empA flags perA's rows; perB has no employee to
        // match.
        TestData.row("soebs_appparam", "app", "soecadm", "paramkey", "orgprocessrule", "paramvalue", "2");
        TestData.row("soebs_stafforgprocess", "employee", empA.getPkValue(), "processingdetail", "Audit under way",
                "processingdate", DateUtils.getMinusDate(3),
                "enddate", DateUtils.getMinusDate(-30));
        BillView view = newBillWithCards();
        service.addMeetEntryPersonsFromMotionAddedPersons(view);
        // Rows are copied into the bill first, because the flags are set on the bill entity rather
        // than on the popups.
        service.initEntryDataBeforeSave(view);
        DynamicObject bill = view.getModel().getDataEntity(true);
        service.setProcessStatusBeforeSaveOrSubmit(bill, "soecadm_motionpre");
        DynamicObjectCollection plan = bill.getDynamicObjectCollection(PJ).get(0).getDynamicObjectCollection("mpsubentry");
        assertTrue(plan.get(0).getBoolean("isprocess"));
        assertFalse(plan.get(1).getBoolean("isprocess"));
        // The second meeting card's first row is A, copied from the plan card, and is flagged
        // misprocess.
        DynamicObjectCollection meet = bill.getDynamicObjectCollection(MEET).get(1).getDynamicObjectCollection("mmeetpsubentry");
        assertTrue(meet.get(0).getBoolean("misprocess"));

        assertTrue(view.invokeOperation("save").isSuccess());
        // After the save, one soecadm_orgprocessing row links the bill id to empA, and the lookup
        // for the saved bill returns that row's processingdetail.
        service.queryAndSaveProcessAfterSaveOrSubmit(bill, "soecadm_motionpre");
        List<DynamicObject> saved = MemoryStore.rows("soecadm_orgprocessing");
        assertEquals(1, saved.size());
        assertEquals(bill.getLong("id"), saved.get(0).getLong("billid"));
        assertEquals(empA.getLong("id"), saved.get(0).getLong("employeeid"));
        assertEquals("Audit under way", service.getProcessByPageCaheOrQuery(view, "cache_process", empA.getLong("id"),
                "soecadm_motionpre"));

        // the card shows the process column while a row is flagged; rule "1" clears the flags on load
        IFormView card = children(view, "cache_child_view").get(0);
        // A card row is flagged by hand. With a flagged row, the card sets hideprocessop true.
        // After the stored rule becomes 1, the same call with last argument true sets it false.
        card.getModel().getEntryEntity("mpsubentry").get(0).set("isprocess", true);
        service.checkAndSetVisibleWithProcess(card, "mpsubentry", "isprocess", false);
        assertEquals(Boolean.TRUE, card.getModel().getValue("hideprocessop"));
        // Overwrites the single appparam row through its id, so the next call reads rule 1.
        MemoryStore.save(TestData.build("soebs_appparam", "id", MemoryStore.rows("soebs_appparam").get(0).getPkValue(),
                "paramvalue", "1"));
        service.checkAndSetVisibleWithProcess(card, "mpsubentry", "isprocess", true);
        assertEquals(Boolean.FALSE, card.getModel().getValue("hideprocessop"));

        // an unsaved bill reads the process from the page cache
        service.saveProcessWithPageCache(view, "cache_process", Map.of(empA.getLong("id"),
                new ArrayList<>(List.of(Map.of("processingdetail", "Cached", "processingdate", new Date(),
                        "enddate", new Date())))));
        // The cached map goes from employee id to a list of process rows. Its Cached detail is
        // returned instead of the stored Audit under way, so the cache is read before any query.
        assertEquals("Cached", service.getProcessByPageCaheOrQuery(view, "cache_process", empA.getLong("id"),
                "soecadm_motionpre"));
    }

    /** The current assignment of an employee, with the cadre roster row that lets it be removed. */
    private DynamicObject assignment(DynamicObject employee, Object personId, DynamicObject position) {
        // Creates a current primary post of type 1010 on the given position in org Sales, and a
        // current appoint-remove relation row with business status 1 pointing at it.
        DynamicObject rel = TestData.row("hrpi_empposorgrel", "employee", employee.getPkValue(), "person", personId,
                "isprimary", "1", "postype", 1010L, "apositiontype", "1", "position", position.getPkValue(),
                "adminorg", org.getPkValue(), "iscurrentversion", true);
        TestData.row("hrpi_appointremoverel", "empposrel", rel.getPkValue(), "iscurrentversion", "1",
                "businessstatus", "1");
        return rel;
    }

    /** A removal motion (type 2) with the two chosen employees' assignments on the plan and meeting entries. */
    BillView removalBill() {
        // Post type 1010 and an enabled appointment type in group 1020 named Removal; the removal
        // rows below carry that name as their appointment type.
        TestData.row("hbss_postype", "id", 1010L, "name", "Full time");
        TestData.row("hbss_appointtype", "enable", "1", "group", 1020L, "name", "Removal");
        DynamicObject personC = TestData.row("hrpi_person", "name", "Zhao Lei", "number", "P-003");
        DynamicObject empC = TestData.row("hrpi_employee", "person", personC.getPkValue());
        // perA's person goes on empA's assignment; empC belongs to a third person who is not among
        // the appointment-removal persons.
        assignment(empA, perA.get("person"), posA);
        assignment(empC, personC.getPkValue(), posB);
        DynamicObject bill = TestData.build("soecadm_motionpre", "billno", "MP-R01", "motionstatus", "A", "org", org.getPkValue(),
                "motiontype", "2", "meettheme", "Removal meeting");
        BillView view = open(bill, OperationStatus.ADDNEW);
        // Choosing empA and empC adds one row per assignment to motionrentry and the same rows to
        // the meeting entry mmotionrentry.
        service.initRemPersonEntryWhenChoosed(view, chosen(empA.getPkValue(), empC.getPkValue()), "motionrentry", "empposrel");
        return view;
    }

    @Test
    void removalPersonsAreAddedOnceToPlanAndMeeting() {
        BillView view = removalBill();
        DynamicObjectCollection plan = view.getModel().getEntryEntity("motionrentry");
        DynamicObjectCollection meet = view.getModel().getEntryEntity("mmotionrentry");
        assertEquals(2, plan.size());
        assertEquals(2, meet.size());
        // Both entries carry the Removal appointment type.
        assertEquals("Removal", plan.get(0).getString("rappointtype.name"));
        assertEquals("Removal", meet.get(1).getString("mrappointtype.name"));
        // Person ids are gathered from the meeting entry's assignments: perA's person and Zhao
        // Lei, the second hrpi_person row.
        assertEquals(Set.of(perA.getLong("person.id"), MemoryStore.rows("hrpi_person").get(1).getLong("id")),
                service.getAppRemPerIdSet(view, "mmotionrentry", "mempposrel"));

        // choosing the same employee again adds nothing
        service.initRemPersonEntryWhenChoosed(view, chosen(empA.getPkValue()), "motionrentry", "empposrel");
        // The assignment already present is recognised, so both entries stay at two rows.
        assertEquals(2, plan.size());
        assertEquals(2, meet.size());

        // With removal persons present, the position column shows and the job column hides.
        service.checkAndSetVisibleWithRemPerson(view);
        assertTrue(view.getVisible("rposition"));
        assertFalse(view.getVisible("rjob"));

        // Marking the first meeting row for removal makes its conclusion required; setting the
        // conclusion to 1 then lets both checks pass.
        meet.get(0).set("misremjob", "1");
        assertEquals("请按要求填写“动议结论”。", service.mustInputCheck(view));
        meet.get(0).set("rmotionconclusion", "1");
        assertNull(service.mustInputCheck(view));
        assertNull(service.motionSubmitCheck(view));

        // batch fill of the meeting rows: refused with no row selected, opened for the selected rows
        BeforeDoOperationEventArgs none = new BeforeDoOperationEventArgs(new FormOperate("mbatchfill", view));
        // With no grid rows selected, openBatchFillPage cancels the operation and posts a tip,
        // checked as the newest notice.
        service.openBatchFillPage(view, none, "mbatchfill");
        assertTrue(none.isCancel());
        assertEquals("请选择要执行的数据。", tips(view).get(tips(view).size() - 1));
        ((EntryGrid) view.getControl("mmotionrentry")).selectRows(0, 1);
        // After rows 0 and 1 are selected, the same call lets the operation go on and opens
        // soecadm_batchfill_onecol with the operation key as op_key.
        BeforeDoOperationEventArgs selected = new BeforeDoOperationEventArgs(new FormOperate("mbatchfill", view));
        service.openBatchFillPage(view, selected, "mbatchfill");
        assertFalse(selected.isCancel());
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("soecadm_batchfill_onecol", shown.get(shown.size() - 1).getFormId());
        assertEquals("mbatchfill", shown.get(shown.size() - 1).getCustomParam("op_key"));
    }

    @Test
    void licenceCheckRefusesCadresAndSkipsOthers() {
        // An employee with no current cadre row passes, and nothing is posted.
        BillView view = open(TestData.build("soecadm_motionpre", "motiontype", "1"), OperationStatus.ADDNEW);
        DynamicObject other = TestData.row("hrpi_employee", "person", TestData.row("hrpi_person", "name", "Sun Li").getPkValue());
        assertTrue(service.verifyCertByChooseData(view, chosen(other.getPkValue()), "add", "soecadm_motionpre"));
        assertTrue(tips(view).isEmpty());

        // A current cadre row for empA makes the check fail for the whole selection, with an error
        // notice, although the other employee passes on its own.
        TestData.row("hrpi_empcadre", "employee", empA.getPkValue(), "person", perA.get("person"),
                "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        assertFalse(service.verifyCertByChooseData(view, chosen(empA.getPkValue(), other.getPkValue()), "add",
                "soecadm_motionpre"));
        assertEquals("error", ((FormView) view).getNotices().get(0).kind());
    }

    @Test
    void removalMotionIsPushedDownToSubmittedRegistrations() {
        BillView view = removalBill();
        // the preset affairs configuration (id 1010, as the post type chosen above: the store keeps one row per id)
        TestData.row("soecadm_appremaffirsconf", "id", 1010L, "radiogroup", "1");
        // Built, given its one activity entry, and then saved, like the prep bills, so the entry
        // is part of the stored row.
        DynamicObject scheme = TestData.build("hrcs_activityscheme", "bizobj", "soecadm_apprem", "enable", "1");
        TestData.entry(scheme, "actschemeentry", "activity", TestData.row("hrcs_activity", "name", "Motion").getPkValue());
        MemoryStore.save(scheme);
        for (DynamicObject rel : MemoryStore.rows("hrpi_empposorgrel")) {
            TestData.row("hrpi_empcadre", "employee", rel.get("employee"), "person", rel.get("person"),
                    "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1",
                    "enddate", DateUtils.getMinusDate(-365));
        }
        DynamicObjectCollection meet = view.getModel().getEntryEntity("mmotionrentry");
        // Every meeting row is marked for removal with conclusion 1; the pushdown carries both
        // into each registration and motion bill.
        meet.forEach(row -> {
            row.set("misremjob", "1");
            row.set("rmotionconclusion", "1");
        });
        // The motion bill is saved first. pushDownWhenRemSubmit then makes one soecadm_appremreg
        // per person, of type 2, in status B and linked back through motionpre, and one
        // soecadm_apprem for each.
        assertTrue(view.invokeOperation("save").isSuccess());
        service.pushDownWhenRemSubmit(view);
        List<DynamicObject> regs = MemoryStore.rows("soecadm_appremreg");
        assertEquals(2, regs.size());
        regs.forEach(reg -> {
            assertEquals("2", reg.getString("appremtype"));
            assertEquals(view.getModel().getDataEntity().getLong("id"), reg.getLong("motionpre.id"));
            assertEquals("B", reg.getString("billstatus"));
            assertEquals("1", reg.getDynamicObjectCollection("rentryentity").get(0).getString("isremjob"));
        });
        // Registrations follow the meeting row order, so the first belongs to empA.
        assertEquals(empA.getLong("id"), regs.get(0).getLong("employee.id"));
        assertEquals(2, MemoryStore.rows("soecadm_apprem").size());
        // the submit hands the motion results on to each person's motion activity bill
        List<DynamicObject> motions = MemoryStore.rows("soecadm_motion");
        // One soecadm_motion per person receives the conclusion, and the bill's meettheme as
        // meetingtheme.
        assertEquals(2, motions.size());
        motions.forEach(motion -> {
            assertEquals("1", motion.getString("motionconclusion"));
            assertEquals("Removal meeting", motion.getString("meetingtheme"));
        });
    }
}

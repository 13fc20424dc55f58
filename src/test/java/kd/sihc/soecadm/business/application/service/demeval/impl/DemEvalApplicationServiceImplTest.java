/*
 * Drives each democratic-evaluation operation of the application service end to end against the
 * in-memory store. A bill built by newDemEval is started through a card view, and most later tests
 * act on the stored copy that started returns. Every test begins from the rows seed writes, and
 * TestData.reset clears the store first, so reads such as rows(...).get(0) see only that test's
 * data. Assertions reload rows through TestData.load or MemoryStore.rows instead of reading the
 * objects seed keeps in fields. Notices, and whether the card or a dialog opened from it is
 * closed, show which view the service reported to.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.constants.demeval.DemEvalOperateConstants;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * A democratic evaluation bill is started, viewed, saved, adjusted, terminated, completed and deleted through
 * the application service as the bill's plug-in calls it, over the evaluation service's stand-in.
 */
class DemEvalApplicationServiceImplTest {

    static {
        // Set in a static initializer, so the property is already in place when the instance field
        // below builds the service and before any test runs.
        System.setProperty("kd.threads.inline", "true");
    }

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
     * own service object, while the data it works on lives in MemoryStore and is reset in seed.
     */
    private final DemEvalApplicationServiceImpl service = new DemEvalApplicationServiceImpl();

    /**
     * Rows seed creates: two evaluating employees, the inner and outer appointees, the inner
     * appointee's depemp row and one evaluation-person row per appointee.
     */
    private DynamicObject evaluatorA;
    private DynamicObject evaluatorB;
    private DynamicObject perInner;
    private DynamicObject perOuter;
    private DynamicObject appRemInner;
    private DynamicObject appRemOuter;
    private DynamicObject depEmp;

    @BeforeEach
    void seed() {
        // Clears every stored row first, so counts asserted later, such as one bill or one
        // message-send row, refer only to this test's data.
        TestData.reset();
        // The message template the start looks up; initWithoutMessageTemplateStopsWithTip deletes
        // it to show the start stopping when none is found.
        TestData.row("soebs_msgtemplate", "usescene", DemEvalOperateConstants.MSGTEMPLATE_ID, "emailtheme", "Evaluation",
                "smstemplate", "sms", "systemplate", "sys");
        TestData.row("soebs_msgscenefield", "usescene", DemEvalOperateConstants.USESCENE_ID, "fieldname", "name", "name", "Name");
        DynamicObject personA = TestData.row("hrpi_person", "name", "Evaluator A", "number", "E-A");
        DynamicObject personB = TestData.row("hrpi_person", "name", "Evaluator B", "number", "E-B");
        evaluatorA = TestData.row("hrpi_employee", "person", personA.getPkValue());
        evaluatorB = TestData.row("hrpi_employee", "person", personB.getPkValue());
        DynamicObject person = TestData.row("hrpi_person", "name", "Li Ming", "number", "P-001");
        DynamicObject employee = TestData.row("hrpi_employee", "person", person.getPkValue());
        depEmp = TestData.row("hrpi_depemp", "person", person.getPkValue(), "employee", employee.getPkValue());
        // Type "0" marks the inner appointee, who has a person, an employee and a depemp row,
        // while the outer appointee of type "1" below has only contact details.
        appRemInner = TestData.row("soecs_appremperson", "type", "0", "name", "Li Ming", "person", person.getPkValue(),
                "employee", employee.getPkValue());
        appRemOuter = TestData.row("soecs_appremperson", "type", "1", "name", "Wang Fang", "telephone", "13900000002",
                "comname", "Acme");
        // Both evaluation persons start at activitystatus "0", the value the tests expect again
        // after a person is detached, terminated or deleted.
        perInner = TestData.row("soecadm_demevalper", "activitystatus", "0", "appremper", appRemInner.getPkValue());
        perOuter = TestData.row("soecadm_demevalper", "activitystatus", "0", "appremper", appRemOuter.getPkValue());
    }

    /** A new evaluation bill (not saved) with an entry row per person: the inner one judged by A and B, the outer by A. */
    private DynamicObject newDemEval(String realOrAnon) {
        // realorcryptonym "1" yields a task with evalmode "real" and "0" one with "anon", as the
        // first two tests assert; evaltaskstatus starts at "1", and initDemEval moves it to "2".
        DynamicObject demEval = TestData.build("soecadm_demeval", "org", 100L, "name", "Evaluation 2026", "billno", "DE-001",
                "planenddate", DateUtils.getMinusDate(-7), "responsemode", "1", "processmode", "1", "allow", "1",
                "evaltemp", 200L, "realorcryptonym", realOrAnon, "evaltaskstatus", "1", "evaluatornummax", 3,
                "anonmode", "2", "accountletter", "A", "accountnumdigit", "4");
        // Only the inner entry carries depempid; the completion test marks the inner object's
        // pairs by the depemp id and the outer object's by the appointee id.
        DynamicObject inner = TestData.entry(demEval, "evalrealentry", "appremper", appRemInner.getPkValue(),
                "depempid", depEmp.getPkValue(), "demevalper", perInner.getPkValue());
        // Two evaluators on the inner object and one on the outer give the 2 + 1 = 3 relation
        // pairs the real-name start asserts.
        employees(inner, evaluatorA, evaluatorB);
        DynamicObject outer = TestData.entry(demEval, "evalrealentry", "appremper", appRemOuter.getPkValue(),
                "demevalper", perOuter.getPkValue());
        employees(outer, evaluatorA);
        return demEval;
    }

    /**
     * Appends one row per employee to the entry's multi-valued employees field and keeps rows
     * already there, so a second call adds evaluators; adjustRelations relies on this to give the
     * outer object both A and B.
     */
    private static void employees(DynamicObject entry, DynamicObject... employees) {
        DynamicObjectCollection rows = entry.getDynamicObjectCollection("employees");
        for (DynamicObject employee : employees) {
            rows.addNew().set("fbasedataid", employee);
        }
        entry.set("employees", rows);
    }

    /** The bill's card opened from its list, as the plug-in holds it. */
    private static BillView card(DynamicObject demEval) {
        // The card's parent page id is set to a list form's page, so the card appears opened from
        // the list.
        FormShowParameter listParam = new FormShowParameter();
        listParam.setFormId("soecadm_demevallist");
        FormView list = new FormView(listParam, null);
        FormShowParameter cardParam = new FormShowParameter();
        cardParam.setFormId("soecadm_demeval");
        cardParam.setParentPageId(list.getPageId());
        return new BillView(cardParam, demEval);
    }

    /**
     * Loads the task through the id the bill refers to; the view and delete tests show it comes
     * back null once the task row is gone.
     */
    private static DynamicObject task(DynamicObject demEval) {
        return TestData.load("soeem_evaltask", demEval.getLong("evaltask.id"));
    }

    /** Runs the start of the bill from its card; returns the stored bill. */
    private DynamicObject started(String realOrAnon) {
        DynamicObject demEval = newDemEval(realOrAnon);
        BillView view = card(demEval);
        service.initDemEval(view.getModel().getDataEntity(), view);
        // The first stored bill is the one just started, because seed cleared the store and only
        // this start saves a bill.
        return MemoryStore.rows("soecadm_demeval").get(0);
    }

    private static String status(DynamicObject per) {
        // Reloads the person row so the status read is the one stored now, not the one the field
        // held at seeding.
        return TestData.load("soecadm_demevalper", per.getPkValue()).getString("activitystatus");
    }

    /** Marks the task's pairs of the object as done by the evaluators, with the score each gave. */
    private static void evaluate(DynamicObject bill, long objectId, int score) {
        // Pairs are matched on evalobjid, so every evaluator of that object is marked done with
        // the same score; the task is then saved so the service's next read of the store sees it.
        DynamicObject task = task(bill);
        task.getDynamicObjectCollection("relationentry").stream().filter(r -> r.getLong("evalobjid") == objectId)
                .forEach(r -> {
                    r.set("status", "1");
                    r.set("score", new java.math.BigDecimal(score));
                });
        MemoryStore.save(task);
    }

    /** A dialog opened from the bill's card, holding one field. */
    private static FormView dialog(BillView parent, String field, Object value) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_demevaldialog");
        // Parenting the dialog to the card matches how it is opened; the tests then find success
        // notices on the card and tips or errors on the dialog itself.
        param.setParentPageId(parent.getPageId());
        FormView dialog = new FormView(param, null);
        dialog.getModel().setValue(field, value);
        return dialog;
    }

    private static boolean noticed(FormView view, String kind) {
        // True when any notice on the view has the given kind, such as "tip", "success" or
        // "error", whatever its text or how many there are.
        return view.getNotices().stream().anyMatch(n -> kind.equals(n.kind()));
    }

    @Test
    void initRealNameStartsTaskAndLinksPersons() {
        DynamicObject demEval = newDemEval("1");
        BillView view = card(demEval);
        service.initDemEval(view.getModel().getDataEntity(), view);

        List<DynamicObject> bills = MemoryStore.rows("soecadm_demeval");
        assertEquals(1, bills.size());
        DynamicObject bill = bills.get(0);
        // Starting moves the bill from evaltaskstatus "1" to "2" and links a task in status "B".
        assertEquals("2", bill.getString("evaltaskstatus"));
        DynamicObject task = task(bill);
        assertEquals("B", task.getString("taskstatus"));
        assertEquals("real", task.getString("evalmode"));
        // inner object: A and B; outer object: A
        assertEquals(3, task.getDynamicObjectCollection("relationentry").size());
        assertEquals(2, task.getDynamicObjectCollection("objectentry").size());
        // Both persons go from "0" to "3" and take the bill's id and number.
        assertEquals("3", status(perInner));
        assertEquals("3", status(perOuter));
        assertEquals(bill.getLong("id"), TestData.load("soecadm_demevalper", perOuter.getPkValue()).getLong("demevalid"));
        assertEquals("DE-001", TestData.load("soecadm_demevalper", perInner.getPkValue()).getString("demevalno"));
        // One message-send row is written, tied to the new task.
        assertEquals(1, MemoryStore.rows("soeem_evalmsgsend").size());
        assertEquals(task.getLong("id"), MemoryStore.rows("soeem_evalmsgsend").get(0).getLong("evaltask"));
        // The card then opens the evaluation track list with the task id and closes itself.
        assertEquals("soecadm_evaltracklist", view.getShownForms().get(0).getFormId());
        assertEquals(task.getLong("id"), (Long) view.getShownForms().get(0).getCustomParam("taskid"));
        assertTrue(view.isClosed());
    }

    @Test
    void initAnonymousSendsPresetAccountsAndOuterEvaluators() {
        DynamicObject demEval = newDemEval("0");
        // newDemEval's default anonmode is "2"; "1" here makes the start use the preset anonentry
        // accounts, which the task copies in order, giving 2 accounts × 2 objects pairs.
        demEval.set("anonmode", "1");
        TestData.entry(demEval, "anonentry", "accountanon", "A0001", "passwordanon", "p1");
        TestData.entry(demEval, "anonentry", "accountanon", "A0002", "passwordanon", "p2");
        BillView view = card(demEval);
        service.initDemEval(view.getModel().getDataEntity(), view);

        DynamicObject bill = MemoryStore.rows("soecadm_demeval").get(0);
        DynamicObject task = task(bill);
        assertEquals("anon", task.getString("evalmode"));
        assertEquals("B", task.getString("taskstatus"));
        assertEquals(Arrays.asList("A0001", "A0002"), task.getDynamicObjectCollection("accountentry").stream()
                .map(r -> r.getString("accountanon")).collect(Collectors.toList()));
        assertEquals(2, task.getDynamicObjectCollection("objectentry").size());
        // each preset account evaluates both objects
        assertEquals(4, task.getDynamicObjectCollection("relationentry").size());
        assertEquals("3", status(perOuter));
    }

    @Test
    void initWithoutMessageTemplateStopsWithTip() {
        // Deleting every template row leaves the start nothing to find.
        MemoryStore.rows("soebs_msgtemplate").forEach(t -> MemoryStore.delete("soebs_msgtemplate", t.getPkValue()));
        DynamicObject demEval = newDemEval("1");
        BillView view = card(demEval);
        service.initDemEval(view.getModel().getDataEntity(), view);

        // The start stops with a tip: no bill or task is saved, the person keeps status "0" and
        // the card stays open.
        assertTrue(noticed(view, "tip"));
        assertTrue(MemoryStore.rows("soecadm_demeval").isEmpty());
        assertTrue(MemoryStore.rows("soeem_evaltask").isEmpty());
        assertEquals("0", status(perInner));
        assertFalse(view.isClosed());
    }

    @Test
    void viewRebuildsOpenTaskOrPreviewsStartedOne() {
        DynamicObject bill = started("1");
        // Kept to show that the rebuild below deletes this task and links a new one.
        long firstTask = bill.getLong("evaltask.id");

        // a started bill opens the task's preview
        BillView card = card(bill);
        service.viewDemEval(card.getModel().getDataEntity(), card);
        FormShowParameter preview = card.getShownForms().get(0);
        assertEquals("soeem_evaltaskpreview", preview.getFormId());
        assertEquals(firstTask, (Long) preview.getCustomParam("evalTaskId"));

        // a bill still open ("1") gets its task built anew and the live panel
        bill.set("evaltaskstatus", "1");
        // Saved so the card built from the reloaded bill sees status "1".
        MemoryStore.save(bill);
        BillView open = card(TestData.load("soecadm_demeval", bill.getPkValue()));
        service.viewDemEval(open.getModel().getDataEntity(), open);
        DynamicObject stored = TestData.load("soecadm_demeval", bill.getPkValue());
        assertNull(TestData.load("soeem_evaltask", firstTask));
        assertNotNull(task(stored));
        assertTrue(firstTask != stored.getLong("evaltask.id"));
        // The live panel is requested as these two client actions, in this order.
        assertEquals(Arrays.asList("setSlideBillFormId", "showSlideBill"), open.getClientViewProxy().getActions().stream()
                .map(java.util.Map.Entry::getKey).collect(Collectors.toList()));
    }

    @Test
    void saveDetachesPersonsRemovedFromTheEntry() {
        DynamicObject bill = started("1");
        // Removing index 1 drops the outer person's entry; on save that person goes back to "0"
        // with demevalid 0 while the inner one stays at "3".
        bill.getDynamicObjectCollection("evalrealentry").remove(1);
        BillView view = card(bill);
        service.saveDemEval(view.getModel().getDataEntity(), view);

        assertEquals("3", status(perInner));
        DynamicObject outer = TestData.load("soecadm_demevalper", perOuter.getPkValue());
        assertEquals("0", outer.getString("activitystatus"));
        assertEquals(0L, outer.getLong("demevalid"));
        assertTrue(noticed(view, "success"));
    }

    @Test
    void adjustEndDateMovesTaskAndBillOrReportsServiceError() {
        DynamicObject bill = started("1");
        BillView card = card(bill);
        FormView dialog = dialog(card, "newplanenddate", DateUtils.getMinusDate(-20));
        // The new date reaches both the task and the bill, the card gets the success notice and
        // the dialog closes.
        service.adjEndDate(bill, dialog);

        assertEquals(DateUtils.getMinusDate(-20), task(bill).getDate("planenddate"));
        assertEquals(DateUtils.getMinusDate(-20), TestData.load("soecadm_demeval", bill.getPkValue()).getDate("planenddate"));
        assertTrue(noticed(card, "success"));
        assertTrue(dialog.isClosed());

        // a completed task can no longer be moved: the bill keeps its date
        DynamicObject task = task(bill);
        // "C" is also the status the completion test shows compDemEval setting on the task.
        task.set("taskstatus", "C");
        MemoryStore.save(task);
        FormView again = dialog(card, "newplanenddate", DateUtils.getMinusDate(-30));
        // The bill is reloaded so it carries the date stored by the first adjustment.
        service.adjEndDate(TestData.load("soecadm_demeval", bill.getPkValue()), again);
        // This time the tip goes to the dialog, not the card.
        assertTrue(noticed(again, "tip"));
        assertEquals(DateUtils.getMinusDate(-20), TestData.load("soecadm_demeval", bill.getPkValue()).getDate("planenddate"));
    }

    @Test
    void adjustRelationsReplacesPairsOrFailsWithoutTask() {
        DynamicObject bill = started("1");
        DynamicObject outer = bill.getDynamicObjectCollection("evalrealentry").get(1);
        // Adding B to the outer object's A gives two evaluators per object, so the replaced task
        // holds 2 + 2 = 4 pairs.
        employees(outer, evaluatorB);
        BillView card = card(bill);
        FormView dialog = dialog(card, "remark", "");
        service.adjEvalRlt(bill, dialog);

        assertEquals(4, task(bill).getDynamicObjectCollection("relationentry").size());
        assertTrue(noticed(card, "success"));

        // With the task row deleted the bill still refers to its id, and the adjustment reports an
        // error on the dialog.
        MemoryStore.delete("soeem_evaltask", bill.getLong("evaltask.id"));
        FormView failed = dialog(card, "remark", "");
        service.adjEvalRlt(bill, failed);
        assertTrue(noticed(failed, "error"));
    }

    @Test
    void terminateEndsTaskAndFreesPersons() {
        DynamicObject bill = started("1");
        BillView card = card(bill);
        FormView dialog = dialog(card, "terminatersn", "plan changed");
        // The reason typed in the dialog becomes terminationexplain on both the bill and its task.
        service.terDemEval(bill, dialog);

        DynamicObject stored = TestData.load("soecadm_demeval", bill.getPkValue());
        assertEquals("4", stored.getString("evaltaskstatus"));
        assertEquals("plan changed", stored.getString("terminationexplain"));
        assertEquals("D", task(bill).getString("taskstatus"));
        assertEquals("plan changed", task(bill).getString("terminationexplain"));
        assertEquals("0", status(perInner));
        assertEquals("0", status(perOuter));
    }

    @Test
    void completeWritesResultsAndPassesActivityTasks() {
        // An activity instance in status "open" is linked to the inner person through
        // perpositionentity's instanceid and saved before the start, so the link is in place when
        // completion moves it to "consent".
        DynamicObject activityTask = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject per = TestData.load("soecadm_demevalper", perInner.getPkValue());
        TestData.entry(per, "perpositionentity", "instanceid", activityTask.getPkValue());
        MemoryStore.save(per);
        DynamicObject bill = started("1");
        BillView card = card(bill);

        // before anyone evaluates, both evaluators are outstanding
        ResponseDTO<List<String>> incomplete = service.getIncompleteEvaluator(bill, card);
        assertFalse(incomplete.getSuccess());
        // Outstanding evaluators come back by name, each wrapped in curly double quotes, A before
        // B.
        assertEquals(Arrays.asList("“Evaluator A”", "“Evaluator B”"), incomplete.getResult());

        // Inner object: A and B score 40 each, giving totalevalnum 2 and totalscore 80; outer
        // object: A scores 30, giving 1 and 30.
        evaluate(bill, depEmp.getLong("id"), 40);
        evaluate(bill, appRemOuter.getLong("id"), 30);
        assertTrue(service.getIncompleteEvaluator(bill, card).getSuccess());

        service.compDemEval(Collections.singletonList(bill), card);

        DynamicObject stored = TestData.load("soecadm_demeval", bill.getPkValue());
        assertEquals("3", stored.getString("evaltaskstatus"));
        assertEquals("C", task(bill).getString("taskstatus"));
        DynamicObjectCollection entries = stored.getDynamicObjectCollection("evalrealentry");
        assertEquals(2, entries.get(0).getInt("totalevalnum"));
        assertEquals(80, entries.get(0).getBigDecimal("totalscore").intValue());
        assertEquals(1, entries.get(1).getInt("totalevalnum"));
        assertEquals(30, entries.get(1).getBigDecimal("totalscore").intValue());
        // Completing moves both persons from "3" to "1".
        assertEquals("1", status(perInner));
        assertEquals("1", status(perOuter));
        assertEquals("consent", TestData.load("hrcs_activityins", activityTask.getPkValue()).getString("taskstatus"));
        assertTrue(noticed(card, "success"));

        // a completed task can't complete again: tip, bill untouched
        BillView again = card(stored);
        service.compDemEval(Collections.singletonList(stored), again);
        assertTrue(noticed(again, "tip"));
    }

    @Test
    void anonymousResultTellsWhetherAllHaveEvaluated() {
        DynamicObject bill = started("0");
        BillView card = card(bill);
        // The anonymous check fails before any pair is done and succeeds once every pair of both
        // objects is marked done.
        assertFalse(service.getAnonIncompleteEvaluator(bill, card).getSuccess());
        evaluate(bill, depEmp.getLong("id"), 10);
        evaluate(bill, appRemOuter.getLong("id"), 10);
        assertTrue(service.getAnonIncompleteEvaluator(bill, card).getSuccess());
    }

    @Test
    void deleteRemovesTaskAndDetachesPersons() {
        DynamicObject bill = started("1");
        long taskId = bill.getLong("evaltask.id");
        // Deleting the bill deletes its task and resets each linked person: status "0", demevalid
        // 0 and an empty demevalno.
        service.delDemEval(Collections.singletonList(bill));

        assertNull(TestData.load("soeem_evaltask", taskId));
        DynamicObject inner = TestData.load("soecadm_demevalper", perInner.getPkValue());
        assertEquals("0", inner.getString("activitystatus"));
        assertEquals(0L, inner.getLong("demevalid"));
        assertEquals("", inner.getString("demevalno"));
    }
}

/*
 * Tests the single-person publicity handler of OperateExecutionApplicationService, which runs
 * after an operation on a person's bill and writes the embedded publicity bill and the person's
 * status to MemoryStore. Each test gets a fresh view from personView, which opens Ann's bill from
 * a list and shows a new publicity form inside it. personView stores that child page id in the
 * page cache, and batOf uses it to reach the publicity data. run wraps an operation key in
 * successful AfterDoOperationEventArgs and passes them to the service with the same view. reset
 * empties the store before each test, so rows never carry over between tests.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Single-person publicity from the person's bill, with the publicity bill open in an embedded view.
 */
class PubPerOperationExecutionTest {

    /**
     * Form id of the person's publicity bill; ann and bob are rows of it.
     */
    private static final String PER = "soecadm_pubper";
    /**
     * Form id of the publicity (batch) bill shown inside the person's bill.
     */
    private static final String BAT = "soecadm_pubbat";

    /**
     * Holds the stored row, not the built one, so its id and org.id can be read in assertions.
     */
    private DynamicObject ann;
    /**
     * Never opened in any view; it shows that a save touches only the person whose bill is open.
     */
    private DynamicObject bob;

    @BeforeEach
    void reset() {
        TestData.reset();
        DynamicObject org = TestData.row("bos_org", "name", "Head office");
        ann = TestData.build(PER, "fullname", "Ann", "fullnumber", "N1", "activitystatus", "0", "org", org,
                "apositionname", "director");
        // Gives Ann one authorisation row; the save test expects the publicity bill to end up with
        // exactly one such row.
        TestData.entry(ann, "authentry", "authorg", org);
        // MemoryStore.save returns the key and find fetches the stored copy, so ann.getLong("id")
        // is set before any view is built.
        ann = MemoryStore.find(PER, MemoryStore.save(ann));
        bob = TestData.row(PER, "fullname", "Bob", "fullnumber", "N2", "activitystatus", "0");
    }

    /** The person's bill opened from the person list, with an embedded new publicity bill. */
    private FormView personView() {
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId(PER);
        ListView list = new ListView(listParameter);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(PER);
        parameter.setPkId(ann.getLong("id"));
        // Opening the bill through the list is what registers it, and it is then looked up by its
        // page id.
        list.showForm(parameter);
        FormView view = (FormView) list.getView(parameter.getPageId());
        FormShowParameter batParameter = new FormShowParameter();
        batParameter.setFormId(BAT);
        view.showForm(batParameter);
        // batOf has no other way to reach the embedded publicity view; without this entry it
        // cannot find the child page.
        view.getPageCache().put("pageId", batParameter.getPageId());
        return view;
    }

    private static DynamicObject batOf(FormView view) {
        return view.getView(view.getPageCache().get("pageId")).getModel().getDataEntity(true);
    }

    private static void run(String key, FormView view) {
        OperationResult result = new OperationResult();
        // The result is marked successful, so the handler receives an operation that has already
        // succeeded.
        result.setSuccess(true);
        new OperateExecutionApplicationService().pubPerOperationExecution(
                new AfterDoOperationEventArgs(new FormOperate(key, view), key, result), view);
    }

    @Test
    void saveStoresTheBillWithThePersonInPublicity() {
        FormView view = personView();
        batOf(view).set("billno", "GS-100");

        // A save takes the person's activity status from "0" to "3" and links the person to the
        // new bill through pubbatid.
        run("bar_save", view);

        DynamicObject person = MemoryStore.find(PER, ann.getLong("id"));
        DynamicObject bat = MemoryStore.find(BAT, person.getLong("pubbatid"));
        assertEquals("3", person.getString("activitystatus"));
        assertEquals("GS-100", bat.getString("billno"));
        assertEquals(1, bat.getDynamicObjectCollection("per_entity").size());
        assertEquals(ann.getLong("id"), bat.getDynamicObjectCollection("per_entity").get(0).getLong("pubperid"));
        // The bill's org and its authorisation rows are expected to come from the person's bill.
        assertEquals(ann.getLong("org.id"), bat.getLong("org.id"));
        assertEquals(1, bat.getDynamicObjectCollection("authentry").size());
        // After saving, the person's form is expected to switch to view status.
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("0", MemoryStore.find(PER, bob.getLong("id")).getString("activitystatus"));
    }

    @Test
    void enterSetsPublicityStatusByDateAndChecksTheFields() {
        FormView view = personView();
        DynamicObject bat = batOf(view);
        bat.set("pubstartdate", DateUtils.getTodayStartDate());
        // The window starts today and ends five days later, so it is running; pubstatus is
        // expected to be "1".
        bat.set("pubenddate", DateUtils.getMinusDate(-5));
        bat.set("pubtmpl", TestData.row("soebs_temmanage", "name", "tpl"));

        run("bar_enterpub", view);

        DynamicObject stored = MemoryStore.find(BAT, bat.getLong("id"));
        assertEquals("1", stored.getString("pubstatus"));
        assertTrue(stored.getBoolean("iscfmpub"));
        assertEquals("3", MemoryStore.find(PER, ann.getLong("id")).getString("activitystatus"));

        // dates and template missing: three messages in the result form, nothing stored
        FormView empty = personView();
        run("bar_enterpub", empty);
        assertNull(MemoryStore.find(BAT, batOf(empty).getLong("id")));
        // Index 0 is the publicity bill that personView shows, so index 1 is the first form the
        // handler opened.
        assertEquals("bos_operationresult", empty.getShownForms().get(1).getFormId());

        // only the template missing: one error notice
        FormView noTemplate = personView();
        batOf(noTemplate).set("pubstartdate", DateUtils.getMinusDate(10));
        batOf(noTemplate).set("pubenddate", DateUtils.getMinusDate(2));
        run("bar_enterandpush", noTemplate);
        // With only one field missing, a single notice of kind "error" appears instead of the
        // result form.
        assertEquals(List.of("error"), noTemplate.getNotices().stream().map(FormView.Notice::kind).toList());
        assertNull(MemoryStore.find(BAT, batOf(noTemplate).getLong("id")));
    }

    @Test
    void enterAndPushMarksTheBillPushedAndEnded() {
        FormView view = personView();
        DynamicObject bat = batOf(view);
        bat.set("pubstartdate", DateUtils.getMinusDate(10));
        // The window ended two days ago, so the stored pubstatus is expected to be "2" (ended)
        // next to pushstatus "1".
        bat.set("pubenddate", DateUtils.getMinusDate(2));
        bat.set("pubtmpl", TestData.row("soebs_temmanage", "name", "tpl"));

        run("bar_enterandpush", view);

        DynamicObject stored = MemoryStore.find(BAT, bat.getLong("id"));
        assertEquals("1", stored.getString("pushstatus"));
        assertEquals("2", stored.getString("pubstatus"));
        assertEquals(stored.getLong("id"), MemoryStore.find(PER, ann.getLong("id")).getLong("pubbatid"));

        // other keys have no per-bill handler
        FormView other = personView();
        run("bar_del", other);
        // No notice is raised and nothing is checked for this key.
        assertTrue(other.getNotices().isEmpty());
    }
}

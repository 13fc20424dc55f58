/*
 * Drives OperateExecutionApplicationService.pubBatOperationExecution with
 * AfterDoOperationEventArgs built per operation key. Each run goes against list views and bill or
 * form views backed by MemoryStore and the temp file cache. The keys cover save, enter, push,
 * download, view, results entry, delete, complete, submit, refresh and the selection cap. Helpers
 * seed person rows and batches, open child views through showForm on a parent, and read rows back
 * from the store. Outcomes are judged by stored field values and by the views' shown forms,
 * notices, downloads, sent actions, visibility and closed state. TestData.reset before each test
 * clears stored rows so ids do not carry over.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.application.service.publication.impl.DownloadPubApplication;

/**
 * The publicity batch operations as the list and bill plug-ins hand them on after an operation
 * (OperateExecutionApplicationService.pubBatOperationExecution).
 */
class PubBatOperationExecutionTest {

    /**
     * Entity ids of the publicity batch and publicity person, used both for storage and as form
     * ids.
     */
    private static final String BAT = "soecadm_pubbat";
    private static final String PER = "soecadm_pubper";

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    // ------------------------------------------------------------------ seeding and running

    private static DynamicObject per(String name, String status) {
        // Every person gets fullnumber "N-" plus the name and the same position name; only the
        // status varies between calls.
        return TestData.row(PER, "fullname", name, "fullnumber", "N-" + name, "activitystatus", status,
                "apositionname", "manager");
    }

    /**
     * Builds a batch with one per_entity entry per person; each entry records the person id and
     * name.
     */
    private static DynamicObject bat(String billNo, String pubStatus, boolean tmpl, DynamicObject... pers) {
        DynamicObject bat = TestData.build(BAT, "billno", billNo, "pubstatus", pubStatus, "ispubtmpl", tmpl,
                "pubcontent_tag", "<p>" + billNo + "</p>", "pubtitle", new LocaleString("Notice " + billNo));
        for (DynamicObject p : pers) {
            TestData.entry(bat, "per_entity", "pubperid", p.getLong("id"), "pubpername", p.getString("fullname"));
        }
        // MemoryStore.save returns the stored id, which is used to fetch and return the stored
        // copy instead of the built object.
        DynamicObject stored = MemoryStore.find(BAT, MemoryStore.save(bat));
        for (DynamicObject p : pers) {
            DynamicObject row = MemoryStore.find(PER, p.getLong("id"));
            // Persons with status "0" are left without a pubbatid, so the save tests can check
            // that the service itself links them.
            if ("0".equals(row.getString("activitystatus"))) {
                continue;
            }
            row.set("pubbatid", stored.getLong("id"));
            MemoryStore.save(row);
        }
        return stored;
    }

    /**
     * Selected rows are the batch ids; calling it with no batch gives a bare list used only as the
     * parent of a bill or form.
     */
    private static ListView list(DynamicObject... bats) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(BAT);
        ListView list = new ListView(parameter);
        for (DynamicObject bat : bats) {
            list.getSelectedRows().add(new ListSelectedRow(bat.getLong("id")));
        }
        return list;
    }

    private static FormView bill(IFormView parent, DynamicObject bat) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(BAT);
        parameter.setPkId(bat.getLong("id"));
        // Showing through the parent registers the child view under the parameter's page id, so
        // handlers can reach the parent list, as bar_del does when it posts its notice there.
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    private static FormView form(IFormView parent, String formId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Each map entry becomes a custom parameter of the shown form.
        params.forEach(parameter::setCustomParam);
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    private static OperationResult success(DynamicObject... bats) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        // A successful result listing the given batch ids as success pk ids; with no arguments it
        // is a success with an empty id list.
        Arrays.stream(bats).forEach(b -> result.getSuccessPkIds().add(b.getLong("id")));
        return result;
    }

    private static void run(String key, IFormView view, OperationResult result) {
        // A new service is created for every run, so only the store, caches and views carry state
        // from one operation to the next.
        new OperateExecutionApplicationService().pubBatOperationExecution(
                new AfterDoOperationEventArgs(new FormOperate(key, view), key, result), view);
    }

    private static void run(String key, IFormView view) {
        run(key, view, success());
    }

    private static DynamicObject stored(String entity, DynamicObject obj) {
        return MemoryStore.find(entity, obj.getLong("id"));
    }

    private static List<String> kinds(FormView view) {
        return view.getNotices().stream().map(FormView.Notice::kind).collect(Collectors.toList());
    }

    private static String tempFile(String name, String text) {
        // Stores the text as UTF-8 in the temp file cache with a timeout of 180 and returns the
        // URL, which serves as an attachment's url.
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), 180);
    }

    private static void addTempAttachment(IFormView view, String name) {
        // The map mirrors an uploaded, not yet saved attachment on the panel attachmentpanelap;
        // saving the bill is expected to persist it under the batch.
        Map<String, Object> att = new HashMap<>();
        att.put("name", name);
        att.put("url", tempFile(name, "content of " + name));
        att.put("size", 10L);
        att.put("uid", "rc-" + name);
        ((AttachmentPanel) view.getControl("attachmentpanelap")).addAttachmentData(att);
    }

    /** A publicity template of the publicity use scene naming the given placeholders. */
    private static DynamicObject template(String... placeholders) {
        // The template and each variable row share use scene 1010, which ties the placeholders to
        // the template.
        DynamicObject tpl = TestData.row("soebs_temmanage", "name", "publicity template", "usescene", 1010L);
        for (String placeholder : placeholders) {
            TestData.row("soebs_tempvariable", "usescene", 1010L, "fieldname", placeholder, "name", placeholder);
        }
        return tpl;
    }

    // ------------------------------------------------------------------ save keys

    @Test
    void barSaveFromBillEntersPersonsAndKeepsAttachments() {
        // Ann and Bob start at "0" and so without a batch link; Cid starts at "2" and is linked by
        // the bat helper.
        DynamicObject a = per("Ann", "0");
        DynamicObject b = per("Bob", "0");
        DynamicObject c = per("Cid", "2");
        DynamicObject bat = bat("GS-001", "0", false, a, b, c);
        ListView list = list();
        FormView view = bill(list, bat);
        addTempAttachment(view, "decision.pdf");

        // One bar_save must link Ann and Bob to the batch with status "3", drop Cid's entry so 2
        // of 3 remain, show the operation-result form, persist the one temp attachment and send
        // exactly one action to the view.
        run("bar_save", view);

        for (DynamicObject p : List.of(a, b)) {
            assertEquals("3", stored(PER, p).getString("activitystatus"));
            assertEquals(bat.getLong("id"), stored(PER, p).getLong("pubbatid"));
        }
        // the terminated person is refused and taken off the saved bill
        assertEquals("2", stored(PER, c).getString("activitystatus"));
        assertEquals(2, stored(BAT, bat).getDynamicObjectCollection("per_entity").size());
        assertEquals("bos_operationresult", view.getShownForms().get(0).getFormId());
        List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachments(BAT, bat.getLong("id"), "attachmentpanelap");
        assertEquals(1, atts.size());
        assertEquals("decision.pdf", atts.get(0).get("name"));
        assertEquals(1, view.getSentActions().size());
    }

    @Test
    void barSaveWithOnlyPendingPersonsSavesNothing() {
        // Neither person is at "0", so both statuses stay as seeded, and the operation-result form
        // is still shown.
        DynamicObject a = per("Ann", "1");
        DynamicObject b = per("Bob", "2");
        DynamicObject bat = bat("GS-002", "0", false, a, b);
        FormView view = bill(list(), bat);

        run("bar_save", view);

        assertEquals("1", stored(PER, a).getString("activitystatus"));
        assertEquals("2", stored(PER, b).getString("activitystatus"));
        assertEquals("bos_operationresult", view.getShownForms().get(0).getFormId());
        assertTrue(AttachmentServiceHelper.getAttachments(BAT, bat.getLong("id"), "attachmentpanelap").isEmpty());
    }

    @Test
    void btnSaveOfInputFormMakesTheWordFileOfATemplateBatch() throws IOException {
        DynamicObject a = per("Ann", "0");
        DynamicObject b = per("Bob", "0");
        // The template names three placeholders; the Word text checked below must contain the
        // title and a line built from the rec_entity department.
        DynamicObject tpl = template("公示标题", "公示人员信息", "受理信息");
        ListView list = list();
        FormView view = form(list, BAT, new HashMap<>());
        // A form opened on the batch entity with no pk gives a new batch data entity, which is
        // filled field by field here.
        DynamicObject data = view.getModel().getDataEntity(true);
        data.set("billno", "GS-010");
        data.set("ispubtmpl", true);
        data.set("pubtmpl", MemoryStore.find("soebs_temmanage", tpl.getLong("id")));
        data.set("pubtitle", new LocaleString("Appointment notice"));
        TestData.entry(data, "per_entity", "pubperid", a.getLong("id"), "pubpername", "Ann");
        TestData.entry(data, "per_entity", "pubperid", b.getLong("id"), "pubpername", "Bob");
        TestData.entry(data, "rec_entity", "recdept", new LocaleString("HR"), "receiver", new LocaleString("Eve"),
                "recphone", "123", "recemail", "e@x");

        run("btn_save", view);

        // The id read from the data entity after btn_save is the one the batch is stored under.
        long id = data.getLong("id");
        DynamicObject saved = MemoryStore.find(BAT, id);
        assertNotNull(saved);
        assertEquals(id, stored(PER, a).getLong("pubbatid"));
        assertEquals("3", stored(PER, b).getString("activitystatus"));
        // The save writes a non-empty url, and the single stored attachment must carry the same
        // value as its relativeUrl.
        String url = saved.getString("url");
        assertFalse(url.isEmpty());
        List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachments(BAT, id, "attachmentpanelap");
        assertEquals(1, atts.size());
        assertEquals(url, atts.get(0).get("relativeUrl"));
        assertTrue(view.isClosed());
        // the Word file is what the Word download then hands out
        ListView words = list();
        new DownloadPubApplication().downloadHandle(List.of(saved), new FormOperate("word_download", words), words);
        String text = new String(CacheFactory.getCommonCacheFactory().getTempFileCache()
                .getInputStream(words.getDownloads().get(0).substring(UrlService.getDomainContextUrl().length() + 1))
                .readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text.contains("Appointment notice") && text.contains("受理部门：HR"), text);

        // second save of the same persons: both are in publicity already, nothing more is stored
        FormView again = form(list, BAT, new HashMap<>());
        DynamicObject data2 = again.getModel().getDataEntity(true);
        TestData.entry(data2, "per_entity", "pubperid", a.getLong("id"), "pubpername", "Ann");
        TestData.entry(data2, "per_entity", "pubperid", b.getLong("id"), "pubpername", "Bob");
        // Ann and Bob are already at "3" from the first save, so this save stores no batch and
        // only the operation-result form is shown.
        run("btn_save", again);
        assertNull(MemoryStore.find(BAT, data2.getLong("id")));
        assertEquals("bos_operationresult", again.getShownForms().get(0).getFormId());
    }

    // ------------------------------------------------------------------ enter keys (empty handlers)

    @Test
    void enterKeysChangeNothing() {
        DynamicObject a = per("Ann", "0");
        DynamicObject bat = bat("GS-003", "0", true, a);
        ListView list = list(bat);
        FormView view = bill(list, bat);
        // Each of these keys is run on the bill view and tbl_enterpub on the list; statuses,
        // publicity status and notices must all stay unchanged.
        for (String key : List.of("bar_enterpub", "btn_enterpub", "bar_enterandpush", "btn_enterandpush")) {
            run(key, view);
        }
        run("tbl_enterpub", list);
        assertEquals("0", stored(PER, a).getString("activitystatus"));
        assertEquals("0", stored(BAT, bat).getString("pubstatus"));
        assertTrue(view.getNotices().isEmpty());
    }

    // ------------------------------------------------------------------ push

    @Test
    void pushMarksTemplateBatchesPushedAndRefusesOthers() {
        DynamicObject tmpl = bat("GS-004", "0", true, per("Ann", "3"));
        DynamicObject plain = bat("GS-005", "0", false, per("Bob", "3"));
        ListView list = list(tmpl, plain);

        // Only the template batch gets pushstatus "1"; the plain batch is left unpushed and the
        // operation-result form is shown.
        run("tbl_pushpub", list);

        assertEquals("1", stored(BAT, tmpl).getString("pushstatus"));
        assertFalse("1".equals(stored(BAT, plain).getString("pushstatus")));
        assertEquals("bos_operationresult", list.getShownForms().get(0).getFormId());

        // only plain batches: a single error, nothing pushed
        ListView only = list(plain);
        // With only the plain batch selected the result is a single error notice and no pushed
        // batch.
        run("tbl_pushpub", only);
        assertEquals(List.of("error"), kinds(only));

        // from the bill
        DynamicObject other = bat("GS-006", "0", true, per("Cid", "3"));
        FormView view = bill(list(), other);
        // From a bill, bar_pushpub pushes the bill's own batch.
        run("bar_pushpub", view);
        assertEquals("1", stored(BAT, other).getString("pushstatus"));
    }

    // ------------------------------------------------------------------ download, view, view file, preview

    @Test
    void downloadGivesPdfOfTemplateAndTheAttachments() {
        DynamicObject tmpl = bat("GS-007", "0", true, per("Ann", "3"));
        DynamicObject plain = bat("GS-008", "0", false, per("Bob", "3"));
        Map<String, Object> att = new HashMap<>();
        att.put("name", "list.xlsx");
        att.put("url", tempFile("list.xlsx", "rows"));
        // The plain batch gets one stored attachment while the template batch has none, and the
        // run must yield two downloads and one success notice.
        AttachmentServiceHelper.upload(BAT, plain.getLong("id"), "attachmentpanelap", List.of(att));
        ListView list = list(tmpl, plain);

        run("tbl_downpub", list);

        assertEquals(2, list.getDownloads().size());
        assertEquals(List.of("success"), kinds(list));

        // all persons ended: the batch is wholly ended and removed
        DynamicObject ended = bat("GS-009", "0", false, per("Cid", "2"));
        ListView endedList = list(ended);
        run("tbl_downpub", endedList);
        assertNull(stored(BAT, ended));
        assertTrue(endedList.getDownloads().isEmpty());

        // the bill's toolbar download (handed on by the bill plug-in, no batch strategy): pdfs of template batches only
        FormView view = bill(list(), tmpl);
        // Called straight on DownloadPubApplication with bar_download on a bill, only the template
        // batch yields a download, and its URL contains the bill number plus ".pdf".
        new DownloadPubApplication().downloadHandle(List.of(stored(BAT, tmpl), stored(BAT, plain)),
                new FormOperate("bar_download", view), view);
        assertEquals(1, view.getDownloads().size());
        assertTrue(view.getDownloads().get(0).contains("GS-007.pdf"), view.getDownloads().toString());
    }

    @Test
    void wordDownloadWithoutTheStoredAttachmentShowsATip() {
        DynamicObject bat = bat("GS-026", "0", true, per("Ann", "3"));
        DynamicObject stored = stored(BAT, bat);
        // The url names a file that was never stored, so the Word download gives no file and a
        // single tip.
        stored.set("url", "/soecadm/missing.docx");
        MemoryStore.save(stored);
        ListView words = list();
        new DownloadPubApplication().downloadHandle(List.of(stored(BAT, bat)), new FormOperate("word_download", words), words);
        assertTrue(words.getDownloads().isEmpty());
        assertEquals(List.of("tip"), kinds(words));
    }

    @Test
    void viewViewFileAndPreviewOpenTheirForms() {
        DynamicObject bat = bat("GS-011", "0", true, per("Ann", "3"));
        ListView list = list(bat);

        run("btn_viewpub", list);
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("soecadm_pubview", shown.getFormId());
        // The id is cast to Object so assertEquals compares the boxed Long with the custom
        // parameter instead of choosing the long overload.
        assertEquals((Object) bat.getLong("id"), shown.getCustomParam("pubbatid"));

        run("btn_viewfile", list);
        // The second shown form is a bill parameter whose pk id is the batch id.
        BillShowParameter file = (BillShowParameter) list.getShownForms().get(1);
        assertEquals("soecadm_pubbat_attachment", file.getFormId());
        assertEquals(bat.getLong("id"), file.getPkId());

        FormView view = bill(list, bat);
        run("bar_preview", view);
        run("btn_preview", view);
        assertEquals(2, view.getShownForms().size());
        // Both preview keys show one form each, and the second carries the bill's page id as
        // "pageId".
        assertEquals(view.getPageId(), view.getShownForms().get(1).getCustomParam("pageId"));
    }

    // ------------------------------------------------------------------ results

    @Test
    void enterResultsOpensSingleOrMultiForm() {
        DynamicObject one = bat("GS-012", "0", true, per("Ann", "3"));
        DynamicObject two = bat("GS-013", "0", true, per("Bob", "3"), per("Cid", "3"));
        ListView list = list(one);
        // One batch with one person opens the single results form.
        run("tbl_enterpubrs", list);
        assertEquals("soecadm_enterpub_single", list.getShownForms().get(0).getFormId());

        ListView multi = list(one, two);
        run("tbl_enterpubrs", multi);
        FormShowParameter shown = multi.getShownForms().get(0);
        assertEquals("soecadm_enterpub_multi", shown.getFormId());
        // Two batches are selected, and pubperid joins the ids of all three persons across them.
        assertEquals(3, ((String) shown.getCustomParam("pubperid")).split(",").length);

        // a completed batch is refused
        DynamicObject done = bat("GS-014", "1", true, per("Dan", "3"));
        ListView doneList = list(done);
        // A batch with pubstatus "1" is refused with one error notice and no form.
        run("tbl_enterpubrs", doneList);
        assertTrue(doneList.getShownForms().isEmpty());
        assertEquals(List.of("error"), kinds(doneList));
    }

    @Test
    void saveFormCopiesResultsOntoTheEntries() {
        DynamicObject a = per("Ann", "3");
        DynamicObject b = per("Bob", "3");
        DynamicObject bat = bat("GS-015", "0", false, a, b);
        ListView list = list(bat);
        run("tbl_enterpubrs", list);
        FormView multi = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        DynamicObject data = multi.getModel().getDataEntity(true);
        for (DynamicObject entry : stored(BAT, bat).getDynamicObjectCollection("per_entity")) {
            // Each page entry's perentryid is the id of a stored per_entity entry, which is how
            // btn_entersave finds where to copy pubresult and isrecfb.
            TestData.entry(data, "per_entity", "perentryid", entry.getLong("id"), "pubresult", "1", "isrecfb", true);
        }

        run("btn_entersave", multi);

        for (DynamicObject entry : stored(BAT, bat).getDynamicObjectCollection("per_entity")) {
            assertEquals("1", entry.getString("pubresult"));
            assertTrue(entry.getBoolean("isrecfb"));
        }
        assertTrue(multi.isClosed());

        // the single form of one person, and the bill's own save of results
        DynamicObject one = bat("GS-016", "0", false, per("Cid", "3"));
        ListView single = list(one);
        run("tbl_enterpubrs", single);
        FormView form = (FormView) single.getView(single.getShownForms().get(0).getPageId());
        // In the single form the result is set on the form's head data rather than on an entry.
        form.getModel().getDataEntity(true).set("pubresult", "0");
        run("btn_entersave", form);
        assertEquals("0", stored(BAT, one).getDynamicObjectCollection("per_entity").get(0).getString("pubresult"));

        FormView view = bill(list(), one);
        // bar_entersave from the bill persists a field edited directly on the bill's own entry.
        view.getModel().getDataEntity(true).getDynamicObjectCollection("per_entity").get(0).set("notinvestrsn", "none");
        run("bar_entersave", view);
        assertEquals("none", stored(BAT, one).getDynamicObjectCollection("per_entity").get(0).getString("notinvestrsn"));
    }

    @Test
    void saveFormLeavesEntriesWithoutAPageRowAlone() {
        DynamicObject bat = bat("GS-027", "0", false, per("Ann", "3"), per("Bob", "3"));
        ListView list = list(bat);
        run("tbl_enterpubrs", list);
        FormView multi = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        long first = stored(BAT, bat).getDynamicObjectCollection("per_entity").get(0).getLong("id");
        // Only the first stored entry gets a page row with perentryid; the second must keep a null
        // pubresult.
        TestData.entry(multi.getModel().getDataEntity(true), "per_entity", "perentryid", first, "pubresult", "1");

        run("btn_entersave", multi);

        assertEquals("1", stored(BAT, bat).getDynamicObjectCollection("per_entity").get(0).getString("pubresult"));
        assertNull(stored(BAT, bat).getDynamicObjectCollection("per_entity").get(1).getString("pubresult"));
    }

    // ------------------------------------------------------------------ delete, complete, submit, refresh

    @Test
    void deleteReleasesThePersons() {
        DynamicObject a = per("Ann", "3");
        DynamicObject b = per("Bob", "2");
        DynamicObject bat = bat("GS-017", "0", false, a, b);
        // The delete result lists the batch as succeeded; Ann at "3" returns to "0" with pubbatid
        // 0, while Bob at "2" keeps his status.
        run("tbl_del", list(bat), success(bat));
        assertEquals("0", stored(PER, a).getString("activitystatus"));
        assertEquals(0L, stored(PER, a).getLong("pubbatid"));
        assertEquals("2", stored(PER, b).getString("activitystatus"));

        DynamicObject c = per("Cid", "3");
        DynamicObject other = bat("GS-018", "0", false, c);
        ListView list = list();
        FormView view = bill(list, other);
        // Deleting from the bill closes it and posts the success notice on the parent list rather
        // than on the bill.
        run("bar_del", view);
        assertEquals("0", stored(PER, c).getString("activitystatus"));
        assertTrue(view.isClosed());
        assertEquals(List.of("success"), kinds(list));
    }

    @Test
    void completeSetsStatusAndCopiesResultsToPersons() {
        DynamicObject a = per("Ann", "3");
        DynamicObject b = per("Bob", "3");
        DynamicObject bat = bat("GS-019", "0", false, a, b);
        DynamicObject task = stored(PER, a);
        // Ann's row gets a perpositionentity entry with instance id 9001, so completion has a
        // workflow task to pass for her.
        TestData.entry(task, "perpositionentity", "instanceid", 9001L);
        MemoryStore.save(task);
        DynamicObject stored = stored(BAT, bat);
        // The results are set on the stored entries before completion, since completion copies
        // them from there onto the persons.
        stored.getDynamicObjectCollection("per_entity").get(0).set("pubresult", "1");
        stored.getDynamicObjectCollection("per_entity").get(1).set("pubresult", "2");
        MemoryStore.save(stored);

        run("tbl_complpub", list(bat));

        assertEquals("1", stored(BAT, bat).getString("pubstatus"));
        assertEquals("1", stored(PER, a).getString("pubresult"));
        // result "1" passes the person's workflow task
        assertEquals("1", stored(PER, a).getString("activitystatus"));
        assertEquals("2", stored(PER, b).getString("pubresult"));
        // Bob's result "2" is copied, but his status stays at "3".
        assertEquals("3", stored(PER, b).getString("activitystatus"));

        // a second completion is refused
        ListView again = list(bat);
        // The batch is now at pubstatus "1", so completing it again gives one error notice.
        run("tbl_complpub", again);
        assertEquals(List.of("error"), kinds(again));

        // the bill key and the single result form
        DynamicObject c = per("Cid", "3");
        DynamicObject other = bat("GS-020", "0", false, c);
        DynamicObject otherStored = stored(BAT, other);
        otherStored.getDynamicObjectCollection("per_entity").get(0).set("pubresult", "2");
        MemoryStore.save(otherStored);
        FormView view = bill(list(), other);
        run("bar_complpub", view);
        assertEquals("1", stored(BAT, other).getString("pubstatus"));

        DynamicObject d = per("Dan", "3");
        DynamicObject third = bat("GS-021", "0", false, d);
        ListView list = list(third);
        run("tbl_enterpubrs", list);
        FormView form = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        form.getModel().getDataEntity(true).set("pubresult", "2");
        // btn_complpub from the single results form, whose head holds pubresult "2", completes the
        // batch, copies the result to the person and closes the form.
        run("btn_complpub", form);
        assertEquals("1", stored(BAT, third).getString("pubstatus"));
        assertEquals("2", stored(PER, d).getString("pubresult"));
        assertTrue(form.isClosed());
    }

    @Test
    void submitStoresTheEditorTextOnTheBatch() {
        DynamicObject bat = bat("GS-022", "0", true, per("Ann", "3"));
        ListView list = list();
        Map<String, Object> params = new HashMap<>();
        params.put("pubbatid", bat.getLong("id"));
        // The dialog is given the batch id as pubbatid; the editor opened under it holds the text.
        FormView dialog = form(list, "soecadm_pubview", params);
        FormView editor = form(dialog, "soebs_tempreview", new HashMap<>());
        // The dialog's cache entry "pageId" names the editor's page, which is how the submit finds
        // the rich text control.
        dialog.getPageCache().put("pageId", editor.getPageId());
        ((RichTextEditor) editor.getControl("emailrichtext")).setText("<p>final text</p>");

        run("bar_submit", dialog);

        assertEquals("<p>final text</p>", stored(BAT, bat).getString("pubcontent_tag"));
        assertTrue(dialog.isClosed());
        // Afterwards the list's first selected row is the submitted batch.
        assertEquals(bat.getLong("id"), list.getSelectedRows().get(0).getPrimaryKeyValue());

        // from the publicity input form: the new batch it fills is saved with the text, then both forms close
        DynamicObject bob = per("Bob", "0");
        FormView input = form(list, "soecadm_pubbat_inppub", new HashMap<>());
        // The input form is bound to the batch entity, so its data entity becomes a new batch.
        assertEquals(BAT, input.getEntityId());
        DynamicObject data = input.getModel().getDataEntity(true);
        TestData.entry(data, "per_entity", "pubperid", bob.getLong("id"), "pubpername", "Bob");
        FormView submit = form(input, "soecadm_pubview", new HashMap<>());
        FormView text = form(submit, "soebs_tempreview", new HashMap<>());
        // Here the submit dialog is a child of the input form rather than of the list, so the
        // submit saves the input form's new batch with the text.
        submit.getPageCache().put("pageId", text.getPageId());
        ((RichTextEditor) text.getControl("emailrichtext")).setText("<p>input text</p>");

        run("bar_submit", submit);

        assertEquals("<p>input text</p>", MemoryStore.find(BAT, data.getLong("id")).getString("pubcontent_tag"));
        // Bob starts at "0" and ends at "3" after the submit.
        assertEquals("3", stored(PER, bob).getString("activitystatus"));
        assertTrue(submit.isClosed());
        assertTrue(input.isClosed());
    }

    @Test
    void refreshTemplateShowsThePreviewOfTheTemplate() {
        DynamicObject tpl = template("公示标题");
        // The batch is created with pubstatus "3" and the template id is then stored as a plain
        // long in pubtmpl.
        DynamicObject bat = bat("GS-023", "3", true, per("Ann", "3"));
        DynamicObject stored = stored(BAT, bat);
        stored.set("pubtmpl", tpl.getLong("id"));
        MemoryStore.save(stored);
        FormView view = bill(list(), bat);

        // Refresh shows the template review read-only with partemmanage as the template id and
        // isedit "0", hides bar_save, and passes one person in accperinfo.
        run("btn_refresh", view);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soebs_tempreview", shown.getFormId());
        assertEquals((Object) tpl.getLong("id"), shown.getCustomParam("partemmanage"));
        assertEquals("0", shown.getCustomParam("isedit"));
        assertEquals(Boolean.FALSE, view.getVisible("bar_save"));
        assertEquals(1, ((List<?>) shown.getCustomParam("accperinfo")).size());
        // The review page id is cached under "tmpl_pageId" on the bill.
        assertEquals(shown.getPageId(), view.getPageCache().get("tmpl_pageId"));

        // without a template nothing is shown
        DynamicObject none = bat("GS-024", "0", false, per("Bob", "3"));
        FormView plain = bill(list(), none);
        // With no template, nothing is shown and the refresh button itself is hidden.
        run("btn_refresh", plain);
        assertTrue(plain.getShownForms().isEmpty());
        assertEquals(Boolean.FALSE, plain.getVisible("btn_refresh"));
    }

    @Test
    void listCapRefusesMoreThan200Rows() {
        DynamicObject a = per("Ann", "3");
        DynamicObject bat = bat("GS-025", "0", false, a);
        ListView list = list(bat);
        for (int i = 0; i < 200; i++) {
            // The same batch id is added 200 more times, so 201 rows are selected; the cap counts
            // selected rows, duplicates included.
            list.getSelectedRows().add(new ListSelectedRow(bat.getLong("id")));
        }
        run("tbl_del", list, success(bat));
        assertEquals(List.of("tip"), kinds(list));
        // The tip stops the delete, so Ann keeps status "3".
        assertEquals("3", stored(PER, a).getString("activitystatus"));
    }
}

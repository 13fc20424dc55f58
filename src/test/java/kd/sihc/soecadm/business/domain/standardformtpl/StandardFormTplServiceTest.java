/*
 * Drives StandardFormTplService with in-memory print metadata, print templates, one Word template
 * and two bills of FORM. The metadata binds template variables to bill fields. Two print templates
 * share that metadata, one of them flagged as default, and the Word template points at the default
 * one. Tests cover choosing and previewing a template in the page's iframe, and building one
 * DownLoadWordBO per bill, then downloading the generated files as a zip or as a single file. They
 * also cover opening the document page from a list and switching templates through the page cache.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.LocalFiles;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.MemoryStore;
import kd.bos.print.api.PrintWork;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.url.UrlService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordDomainServiceImpl;
import kd.sihc.soecadm.business.TestData;

/**
 * Standard documents of a bill: its print templates, the preview and the Word export through the mappings.
 */
class StandardFormTplServiceTest {

    private static final String FORM = "soecadm_reviewfile";

    private final StandardFormTplService service = new StandardFormTplService();
    private DynamicObject plainTpl;
    private DynamicObject defaultTpl;
    private DynamicObject wordTpl;
    private DynamicObject ann;
    private DynamicObject bob;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject meta = TestData.build("bos_print_meta", "formid", FORM);
        // Each control ties template text to a bill field, the first through viewtext and the
        // second through bindtext; the export test expects both fields' values among the
        // parameters.
        TestData.entry(meta, "controls", "viewtext", "=$姓名", "bindfield", "fullname");
        TestData.entry(meta, "controls", "viewtext", "审核意见", "bindfield", "opinion", "bindtext", "=$意见");
        // save returns the primary key, and the stored row is read back so both templates refer to
        // the persisted metadata.
        meta = MemoryStore.find("bos_print_meta", MemoryStore.save(meta));
        plainTpl = TestData.row("bos_printtemplate", "formid", FORM, "number", "T1", "name", "Plain",
                "isdefault", false, "metaid", "meta-plain", "printtplid", meta);
        defaultTpl = TestData.row("bos_printtemplate", "formid", FORM, "number", "T2", "name", "Default",
                "isdefault", true, "metaid", "meta-default", "printtplid", meta);
        // The only Word template seeded, enabled with "1" and linked to defaultTpl.
        wordTpl = TestData.row("soebs_wordfiletmp", "name", "Review", "enable", "1", "bosprinttemplate", defaultTpl);
        ann = TestData.row(FORM, "fullname", "Ann", "billno", "RF-1", "opinion", "agreed");
        bob = TestData.row(FORM, "fullname", "Bob", "billno", "RF-2", "opinion", "pending");
    }

    private FormView stdFormView(DynamicObject bill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soecadm_standardformtpl");
        parameter.setCustomParam("standardFormId", FORM);
        // Each test page carries the bill form and one bill id as custom parameters, with no
        // parent view.
        parameter.setCustomParam("id", bill.getLong("id"));
        return new FormView(parameter, null);
    }

    private static String relative(String url) {
        // Download URLs are absolute; the temp file cache and LocalFiles are given the part after
        // the domain context URL and its slash, and any other URL passes through as is.
        String prefix = UrlService.getDomainContextUrl() + "/";
        return url.startsWith(prefix) ? url.substring(prefix.length()) : url;
    }

    @Test
    void exportsOneWordFilePerBillThroughTheMappingsAndZipsThem() throws IOException {
        FormView view = stdFormView(ann);
        DynamicObject[] wordTpls = service.getWordTplByFormId(FORM);
        assertEquals(1, wordTpls.length);

        List<DownLoadWordBO> bos = service.getDownLoadWordBOList(List.of(ann.getLong("id"), bob.getLong("id")), FORM,
                Pair.of(wordTpl.getLong("id"), List.of("姓名", "意见", "现任职拼接字符串")), wordTpls[0]);

        assertEquals(2, bos.size());
        DownLoadWordBO first = bos.stream().filter(b -> "RF-1".equals(b.getBillNo())).findFirst().get();
        // File names begin with the bill's fullname, then the Word template's name, then a suffix.
        assertTrue(first.getFileName().startsWith("Ann_Review_"), first.getFileName());
        // the common mapping reads the fields bound to the template's variables
        List<Object> values = first.getParams().stream().map(p -> p.getValue()).collect(Collectors.toList());
        assertTrue(values.contains("Ann") && values.contains("agreed"), values.toString());

        List<Map<String, Object>> files = new DownLoadWordDomainServiceImpl().downLoadFile(bos);
        // Two generated files are packed into one zip, registered as the view's only download.
        service.afterUploadFiles(files, view);

        assertEquals(1, view.getDownloads().size());
        String zipUrl = relative(view.getDownloads().get(0));
        assertTrue(LocalFiles.nameOf(zipUrl).endsWith(".zip"));
        Map<String, String> entries = new TreeMap<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(zipUrl);
             ZipInputStream zip = new ZipInputStream(in)) {
            // Reads entries until getNextEntry returns null, decoding each body as UTF-8 text so
            // the filled-in opinion can be searched for.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(2, entries.size());
        String annFile = entries.keySet().stream().filter(n -> n.startsWith("Ann_")).findFirst().get();
        assertTrue(entries.get(annFile).contains("agreed"), entries.get(annFile));

        // one bill: the file itself is downloaded
        FormView single = stdFormView(bob);
        service.afterUploadFiles(new DownLoadWordDomainServiceImpl().downLoadFile(
                service.getDownLoadWordBOList(List.of(bob.getLong("id")), FORM,
                        Pair.of(wordTpl.getLong("id"), List.of("姓名")), wordTpls[0])), single);
        // With a single bill the download is the file itself, named from the bob bill's fullname
        // and the template name.
        assertTrue(LocalFiles.nameOf(relative(single.getDownloads().get(0))).startsWith("Bob_Review_"));
    }

    @Test
    void investigationRecordListsEachMembersContactAlsoForAMemberWithout() {
        // Two members, where only the first has a current contact phone.
        DynamicObject carl = TestData.row("hrpi_person", "name", "Carl");
        DynamicObject dora = TestData.row("hrpi_person", "name", "Dora");
        TestData.row("hrpi_percontact", "person", carl.getPkValue(), "phone", "13900000001", "iscurrentversion", "1");
        DynamicObject record = TestData.build("soecadm_invrecord", "billno", "IR-1", "name", "Talks");
        for (DynamicObject person : List.of(carl, dora)) {
            TestData.entry(record, "invmember", "fbasedataid",
                    TestData.row("soecs_appremperson", "person", person.getPkValue()));
        }
        Object recordId = MemoryStore.save(record);

        // Dotted variable names address the record's member rows; the record id is the key that
        // MemoryStore.save returned.
        List<DownLoadWordBO> bos = service.getDownLoadWordBOList(List.of(recordId), "soecadm_invrecord",
                Pair.of(wordTpl.getLong("id"), List.of("谈话分组情况.考察组成员", "谈话分组情况.联系方式")), wordTpl);

        List<Object> values = bos.get(0).getParams().stream().map(p -> p.getValue()).collect(Collectors.toList());
        assertTrue(values.contains(List.of("Carl", "Dora")), values.toString());
        // Values come back as lists in member order, and a member without a contact gets an empty
        // string so the two lists stay aligned.
        assertTrue(values.contains(List.of("13900000001", "")), values.toString());
    }

    @Test
    void sameNamesInOneExportAreNumbered() {
        // A third bill with the same fullname, so both generated files would otherwise share one
        // name.
        DynamicObject ann2 = TestData.row(FORM, "fullname", "Ann", "billno", "RF-3");
        List<DownLoadWordBO> bos = service.getDownLoadWordBOList(List.of(ann.getLong("id"), ann2.getLong("id")), FORM,
                Pair.of(wordTpl.getLong("id"), List.of("姓名")), wordTpl);
        List<String> names = bos.stream().map(DownLoadWordBO::getFileName).collect(Collectors.toList());
        assertFalse(names.get(0).contains("("), names.toString());
        // The first name is left as is; the second gets "(1)" inserted before the .docx extension.
        assertEquals(names.get(0).replace(".docx", "(1).docx"), names.get(1));
    }

    @Test
    void templatesDefaultChoiceAndPreview() {
        FormView view = stdFormView(ann);
        // Both print templates of FORM are offered.
        assertEquals(2, service.getPrintTplByFormView(view).size());

        // With no cached id the template flagged isdefault is chosen; a cached id string selects
        // that template instead, here the plain one.
        Pair<Long, String> chosen = service.defaultPrintTplDataByView(view, null);
        assertEquals(defaultTpl.getLong("id"), chosen.getLeft());
        assertEquals("meta-default", chosen.getRight());
        Pair<Long, String> cached = service.defaultPrintTplDataByView(view, String.valueOf(plainTpl.getLong("id")));
        assertEquals("meta-plain", cached.getRight());

        // Preview points the iframeap control at the print download address with a task id, and
        // records a pdf print work for the page's bill.
        service.previewStandardFormTpl(view, chosen.getRight());
        String src = (String) ((IFrame) view.getControl("iframeap")).getProperties().get("src");
        assertTrue(src.startsWith(UrlService.getDomainContextUrl() + "/api/print/download.do?taskId="), src);
        List<PrintWork> works = BosPrintServiceHelper.getWorks();
        PrintWork work = works.get(works.size() - 1);
        assertEquals("pdf", work.getExpType());
        assertEquals(List.of(ann.getLong("id")), work.getTaskList().get(0).getPkIds());

        // a form without templates: no default to show, and the export is refused
        FormShowParameter none = new FormShowParameter();
        none.setFormId("soecadm_standardformtpl");
        none.setCustomParam("standardFormId", "soecadm_discdeci");
        FormView noneView = new FormView(none, null);
        // soecadm_discdeci has no templates, so picking a default throws KDBizException, and
        // hasEnablePrintTpl returns false after cancelling the export.
        assertThrows(KDBizException.class, () -> service.defaultPrintTplDataByView(noneView, null));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("export", noneView));
        assertFalse(service.hasEnablePrintTpl(args, noneView));
        assertTrue(args.isCancel());
        assertTrue(service.hasEnablePrintTpl(new BeforeDoOperationEventArgs(new FormOperate("export", view)), view));
    }

    @Test
    void listLinkOpensTheDocumentPageAndChoosingATemplatePreviewsIt() {
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId(FORM);
        ListView list = new ListView(listParameter);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(bob.getLong("id")));

        // Opens the document page for the single selected row.
        service.showStdFormPage(list, rows);

        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("soecadm_standardformtpl", shown.getFormId());
        assertEquals(FORM, shown.getCustomParam("standardFormId"));
        assertTrue(shown.getCaption().contains("Bob"), shown.getCaption());
        // The caption carries the bill's fullname, and the page id ends with _soebs_, the form id
        // and the bill id.
        assertTrue(shown.getPageId().endsWith("_soebs_" + FORM + "_" + bob.getLong("id")), shown.getPageId());

        // choosing a template caches it and previews the bill with its print metadata
        FormView page = (FormView) list.getView(shown.getPageId());
        // A change from no value to plainTpl stores its id under CACHE_PRINT_ID and previews with
        // its metadata id.
        service.changePrintTpl("printtemplate", new PropertyChangedArgs("printtemplate",
                new ChangeData(page.getModel().getDataEntity(), 0, null, plainTpl)), page, true);
        assertEquals(String.valueOf(plainTpl.getLong("id")), page.getPageCache().get(StandardFormTplService.CACHE_PRINT_ID));
        List<PrintWork> works = BosPrintServiceHelper.getWorks();
        assertEquals("meta-plain", works.get(works.size() - 1).getTaskList().get(0).getTplId());
        assertEquals("meta-plain", service.defaultPrintTplDataByView(page,
                page.getPageCache().get(StandardFormTplService.CACHE_PRINT_ID)).getRight());

        // clearing the field puts the old template back
        service.changePrintTpl("printtemplate", new PropertyChangedArgs("printtemplate",
                new ChangeData(page.getModel().getDataEntity(), 0, defaultTpl, null)), page, true);
        // When the new value is null, the old value defaultTpl is put back in the field.
        assertEquals(defaultTpl.getLong("id"), ((DynamicObject) page.getModel().getValue("printtemplate")).getLong("id"));
    }
}

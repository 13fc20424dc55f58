/*
 * Drives the batch attachment download. seed() builds registrations whose activity bills each
 * carry one uploaded text file. The application service lists activities, counts files and builds
 * download descriptors for a set of registrations. AttachmentDownLoadTask zips those descriptors
 * into a temp file and returns its URL in the task's custom data. unzip() reads that zip back
 * through the temp-file cache so each test can check entry paths and contents. As the assertions
 * show, layout 1 groups files by person folder, 2 by activity name, and 3 by person and then
 * activity. The helpers are static so the single-download tests can reuse them.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The batch attachment download of several registrations, then the task that zips them.
 */
class AttachmentDownLoadTaskTest {

    /**
     * A plain instance, used only after seed() has reset the store.
     */
    private final AllAttachmentDownloadApplicationService service = new AllAttachmentDownloadApplicationService();

    static {
        // Set in a static initializer so the property is in place before any task in this class
        // runs.
        System.setProperty("kd.threads.inline", "true");
    }

    /**
     * Registration ids for Ann and Bob, rebuilt by every seed() run.
     */
    private long regAnn;
    private long regBob;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Both activities are shared: Ann gets both and Bob only the review. That gives three
        // files in all, which the count assertions rely on.
        DynamicObject review = activity("Review file", "soecadm_reviewfile");
        DynamicObject report = activity("Personal report", "soecadm_personalrep");
        regAnn = registration("Ann", "P01", "0", review, report);
        regBob = registration("Bob", "P02", "1", review);
    }

    static DynamicObject activity(String name, String code) {
        // The business-object row keeps the form code in number. registration() reads it back as
        // bizobj.number to know which bill form to build.
        DynamicObject bizObj = TestData.row("bos_entityobject", "number", code);
        return TestData.row("hrcs_activity", "name", name, "number", "ACT-" + code, "enable", "1", "bizobj", bizObj);
    }

    /** A registration of the person, with one appointment and one activity bill per activity holding one file. */
    static long registration(String name, String number, String type, DynamicObject... activities) {
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", number);
        long reg = TestData.row("soecadm_appremreg", "appremper", person, "appremtype", type,
                "createtime", DateUtils.getTodayStartDate(), "motionmanage", "0").getLong("id");
        long apprem = TestData.row("soecadm_apprem", "appremregid", reg, "billno", "AR-" + name).getLong("id");
        // One group instance per appointment lists every activity with status '1'. It is filled in
        // the loop and saved only after it.
        DynamicObject groupIns = TestData.build("hrcs_activitygroupins", "bizbillid", apprem);
        for (DynamicObject activity : activities) {
            TestData.entry(groupIns, "entryentity", "activity", activity, "status", "1");
            String code = activity.getString("bizobj.number");
            // Each activity gets its own bill of the form named by its business object. The bill
            // is marked finished (activitystatus '1') and tied to the registration and the
            // appointment.
            DynamicObject bill = TestData.build(code, "appremregid", reg, "activitystatus", "1");
            TestData.entry(bill, "perpositionentity", "appremid", apprem);
            // The saved id is the attachment owner, so the bill must be saved before attach().
            long billId = (Long) MemoryStore.save(bill);
            // File names join the person name and form code, for example
            // Ann-soecadm_reviewfile.txt, so zip entries show whose file landed where.
            attach(code, billId, name + "-" + code + ".txt");
        }
        MemoryStore.save(groupIns);
        return reg;
    }

    static void attach(String formId, long billId, String fileName) {
        Map<String, Object> att = new HashMap<>();
        att.put("name", fileName);
        // The text 'file ' plus the file name is stored in the temp-file cache. Its URL becomes
        // the attachment's url before upload to the bill's attachmentpanelap panel.
        att.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName,
                new ByteArrayInputStream(("file " + fileName).getBytes(StandardCharsets.UTF_8)), 180));
        att.put("size", 10L);
        AttachmentServiceHelper.upload(formId, billId, "attachmentpanelap", Collections.singletonList(att));
    }

    /** Entry name to text of the zip behind a temp-file URL. */
    static Map<String, String> unzip(String url) throws IOException {
        // A TreeMap keeps entry names sorted, so tests can compare key lists regardless of zip
        // order.
        Map<String, String> entries = new TreeMap<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             ZipInputStream zip = new ZipInputStream(in)) {
            // Each entry is read fully before getNextEntry moves on. Backslashes become '/' so
            // paths written with either separator compare the same.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName().replace('\\', '/'), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /**
     * The task takes its input from params: the layout choice, the descriptors, their count under
     * time, and a page id that differs by layout.
     */
    private Map<String, Object> run(int radio, List<Map<String, Object>> atts) {
        AttachmentDownLoadTask task = new AttachmentDownLoadTask();
        Map<String, Object> params = new HashMap<>();
        params.put("radiogroupfield", radio);
        params.put("attinfo", atts);
        params.put("time", atts.size());
        params.put("pageId", "page-" + radio);
        // The result is read from getCustomData once execute returns.
        task.execute(RequestContext.get(), params);
        return task.getCustomData();
    }

    @Test
    void downloadsTheAttachmentsOfTwoRegistrationsGroupedByActivity() throws IOException {
        List<Long> regs = List.of(regAnn, regBob);
        // The activity list covers both registrations. It is sorted here because the service's
        // order is not asserted.
        List<String> activities = service.getProcessSelectActivityList(regs);
        Collections.sort(activities);
        assertEquals(List.of("soecadm_personalrep", "soecadm_reviewfile"), activities);
        // An empty filter counts all three files; naming only the review form counts its two.
        assertEquals(3, service.getMultiAttachmentNums(regs, new ArrayList<>()));
        assertEquals(2, service.getMultiAttachmentNums(regs, List.of("soecadm_reviewfile")));

        List<Map<String, Object>> atts = service.getDownloadAttachments(regs, new ArrayList<>());
        assertEquals(3, atts.size());

        // Layout 2 puts each file under a folder named after its activity's name.
        Map<String, Object> result = run(2, atts);

        assertEquals("true", result.get("success"));
        String url = (String) result.get("url");
        // The URL is the domain context URL, then '/', then the temp-file key, so the key is what
        // follows that prefix.
        assertTrue(url.startsWith(UrlService.getDomainContextUrl() + "/"));
        Map<String, String> zip = unzip(url.substring(UrlService.getDomainContextUrl().length() + 1));
        assertEquals(List.of("Personal report/Ann-soecadm_personalrep.txt", "Review file/Ann-soecadm_reviewfile.txt",
                "Review file/Bob-soecadm_reviewfile.txt"), new ArrayList<>(zip.keySet()));
        assertEquals("file Ann-soecadm_reviewfile.txt", zip.get("Review file/Ann-soecadm_reviewfile.txt"));
    }

    @Test
    void multiDownloadLeavesNoPackedZipInTheTempFolder() {
        // the packed zip is written outside the zipped folder and must be removed too
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Counts temp-dir names starting with packed_folders before the run. Comparing with the
        // count after ignores files left by other runs.
        int before = tmp.list((dir, name) -> name.startsWith("packed_folders")).length;
        List<Map<String, Object>> atts = service.getDownloadAttachments(List.of(regAnn, regBob), new ArrayList<>());

        assertEquals("true", run(2, atts).get("success"));
        assertEquals(before, tmp.list((dir, name) -> name.startsWith("packed_folders")).length);
    }

    @Test
    void groupsByPersonAndByPersonThenActivity() throws IOException {
        List<Map<String, Object>> atts = service.getDownloadAttachments(List.of(regAnn, regBob), new ArrayList<>());
        // Today's date as yyyyMMdd ends each person folder name, after the person name and '任免'.
        String today = DateUtils.getLocalDateStr(DateUtils.getTodayStartDate(), "yyyyMMdd");
        String prefix = UrlService.getDomainContextUrl() + "/";

        Map<String, String> byPerson = unzip(((String) run(1, atts).get("url")).substring(prefix.length()));
        // Takes the text before the first '/' of each entry as its top folder. Two distinct
        // folders mean one per person.
        List<String> folders = byPerson.keySet().stream().map(k -> k.substring(0, k.indexOf('/'))).distinct()
                .collect(Collectors.toList());
        assertEquals(2, folders.size());
        assertTrue(folders.contains("Ann_任免_" + today), folders.toString());

        // Layout 3 nests the activity folder inside the person folder, with three entries for the
        // three files.
        Map<String, String> nested = unzip(((String) run(3, atts).get("url")).substring(prefix.length()));
        assertTrue(nested.containsKey("Ann_任免_" + today + "/Personal report/Ann-soecadm_personalrep.txt"),
                nested.keySet().toString());
        assertEquals(3, nested.size());
    }

    @Test
    void filesOfPublicityAndDispatchBatchesGoToTheirOwnPersonsFolders() throws IOException {
        // For these two activities the files hang on batch bills that point back at the person. A
        // publicity batch lists the pubper id; a dispatch batch lists the registration and
        // appointment.
        DynamicObject publicity = activity("Publicity", "soecadm_pubper");
        DynamicObject dispatch = activity("Dispatch", "soecadm_waitdisp");
        long cat = registration("Cat", "P03", "0", publicity, dispatch);
        long dan = registration("Dan", "P04", "0", publicity, dispatch);
        for (long reg : List.of(cat, dan)) {
            String name = reg == cat ? "Cat" : "Dan";
            // Finds the pubper bill registration() made for this registration so the batch entry
            // can refer to it.
            long pubPer = MemoryStore.rows("soecadm_pubper").stream().filter(p -> p.getLong("appremregid") == reg)
                    .findFirst().get().getLong("id");
            DynamicObject bat = TestData.build("soecadm_pubbat", "billno", "GS-" + name);
            TestData.entry(bat, "per_entity", "pubperid", pubPer);
            attach("soecadm_pubbat", (Long) MemoryStore.save(bat), name + "-publicity.txt");
            long apprem = MemoryStore.rows("soecadm_apprem").stream().filter(a -> a.getLong("appremregid") == reg)
                    .findFirst().get().getLong("id");
            DynamicObject disp = TestData.build("soecadm_dispbatch", "billno", "FW-" + name);
            TestData.entry(disp, "dispbatchapprem", "appremregid", reg, "appremid", apprem);
            // The dispatch file is uploaded under form soecadm_dispbatchoa with the dispatch
            // batch's id.
            attach("soecadm_dispbatchoa", (Long) MemoryStore.save(disp), name + "-notice.txt");
        }

        // registration() also attached files such as Cat-soecadm_pubper.txt to the activity bills.
        // Only the batch files are expected, four entries in all.
        List<Map<String, Object>> atts = service.getDownloadAttachments(List.of(cat, dan),
                List.of("soecadm_pubper", "soecadm_waitdisp"));

        // Folder suffix after the person name; each person's two files land under that person's
        // own folder.
        String folder = "_任免_" + DateUtils.getLocalDateStr(DateUtils.getTodayStartDate(), "yyyyMMdd") + "/";
        Map<String, String> byPerson = unzip(((String) run(1, atts).get("url")).substring(UrlService.getDomainContextUrl().length() + 1));
        assertEquals(List.of("Cat" + folder + "Cat-notice.txt", "Cat" + folder + "Cat-publicity.txt",
                "Dan" + folder + "Dan-notice.txt", "Dan" + folder + "Dan-publicity.txt"), new ArrayList<>(byPerson.keySet()));
    }

    /** A discussion decision of the registration whose entry attachment field holds one stored file. */
    static void discussionDecision(long reg, String fileName) {
        // The registration's appointment is looked up so the decision bill can name it in
        // perpositionentity.
        long apprem = MemoryStore.rows("soecadm_apprem").stream().filter(a -> a.getLong("appremregid") == reg)
                .findFirst().get().getLong("id");
        String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName,
                new ByteArrayInputStream(("file " + fileName).getBytes(StandardCharsets.UTF_8)), 180);
        // The temp content is moved into the file service. The returned path goes on a
        // bd_attachment row, which the bill's entry attachment field references through
        // fbasedataid.
        String path = AttachmentServiceHelper.saveTempToFileService(tempUrl, "soecadm", "soecadm_discdeci", reg, fileName);
        DynamicObject file = TestData.row("bd_attachment", "url", path, "name", new kd.bos.dataentity.entity.LocaleString(fileName));
        DynamicObject bill = TestData.build("soecadm_discdeci", "appremregid", reg, "activitystatus", "1");
        TestData.entry(bill, "perpositionentity", "appremid", apprem);
        // The file sits in an entry row's attachmentfield, not in the attachment panel.
        DynamicObject row = TestData.entry(bill, "entryentity");
        row.getDynamicObjectCollection("attachmentfield").addNew().set("fbasedataid", file);
        MemoryStore.save(bill);
    }

    @Test
    void discussionDecisionFilesOfNamesakesCarryTheirPersonNumbers() throws IOException {
        DynamicObject decision = activity("Discussion", "soecadm_discdeci");
        // Two registrations of persons both named Ann, with numbers P09 and P07.
        long annAgain = registration("Ann", "P09", "0", decision);
        long annFirst = registration("Ann", "P07", "0", decision);
        // the discussion bills made by registration() hold no entry files; only the decisions below do
        discussionDecision(annAgain, "decision-a.txt");
        discussionDecision(annFirst, "decision-b.txt");

        List<Map<String, Object>> atts = service.getDownloadAttachments(List.of(annAgain, annFirst),
                List.of("soecadm_discdeci"));

        // Only two descriptors come back. The panel files attach() put on the discussion bills
        // from registration() are not among them.
        assertEquals(2, atts.size());
        // Namesakes get their person number appended, so personName becomes AnnP07 and AnnP09.
        assertEquals(List.of("AnnP07", "AnnP09"),
                atts.stream().map(a -> (String) a.get("personName")).sorted().collect(Collectors.toList()));
        assertEquals(2, service.getMultiAttachmentNums(List.of(annAgain, annFirst), List.of("soecadm_discdeci")));
        Map<String, String> zip = unzip(((String) run(2, atts).get("url")).substring(UrlService.getDomainContextUrl().length() + 1));
        // Layout 2 files both under '讨论决定', not under the activity name 'Discussion' given here.
        assertEquals(List.of("讨论决定/decision-a.txt", "讨论决定/decision-b.txt"), new ArrayList<>(zip.keySet()));
    }

    @Test
    void sameNameDifferentPersonsGetTheirNumbersAndNoActivityGivesNothing() throws IOException {
        // Reuses the Review file activity from seed() instead of adding a second one.
        DynamicObject review = MemoryStore.rows("hrcs_activity").stream()
                .filter(a -> "Review file".equals(a.getString("name"))).findFirst().get();
        long regAnn2 = registration("Ann", "P09", "0", review);
        List<Map<String, Object>> atts = service.getDownloadAttachments(List.of(regAnn, regAnn2),
                List.of("soecadm_reviewfile"));
        List<Object> names = atts.stream().map(a -> a.get("personName")).sorted().collect(Collectors.toList());
        // seed()'s Ann has number P01, so the two namesakes show as AnnP01 and AnnP09.
        assertEquals(List.of("AnnP01", "AnnP09"), names);

        // a registration without activities: nothing to fetch
        long lone = TestData.row("soecadm_appremreg", "appremtype", "0").getLong("id");
        // A registration with no appointment or group instance counts zero and yields an empty
        // list, not an error.
        assertEquals(0, service.getMultiAttachmentNums(List.of(lone), new ArrayList<>()));
        assertTrue(service.getDownloadAttachments(List.of(lone), new ArrayList<>()).isEmpty());
    }
}
